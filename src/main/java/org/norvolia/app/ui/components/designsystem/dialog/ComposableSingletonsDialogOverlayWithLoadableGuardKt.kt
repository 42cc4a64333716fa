package org.norvolia.app.ui.components.designsystem.dialog

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Function2
import kotlin.Unit

@Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
internal object `ComposableSingletons$DialogOverlayWithLoadableGuardKt` {
    /**
     * A single shared composable lambda held by this object, reused by every caller instead of
     * being created again per composition.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -817608062,
            false,
            DialogOverlayWithLoadableGuardLambda1,
        ) as Function2<Composer, Int, Unit>
}
