/*
 * Wraps DialogOverlay around LoadableGuard, so the caller's content lambda runs inside the dialog
 * with the value taken from the loadable.
 */
package org.norvolia.app.ui.components.designsystem.dialog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.feature.LoadableGuard
import org.norvolia.utils.loading.Loadable

@Composable
fun <T> DialogOverlayWithLoadableGuard(
    loadable: Loadable<out T>,
    onDismissRequest: () -> Unit,
    content:
        @Composable
        BoxScope.(value: T) -> Unit,
) {
    DialogOverlay(onDismissRequest) {
        // LoadableGuard gets an empty lambda as its second argument; the block forwards the value
        // to content.
        LoadableGuard(loadable, {}) { value -> content(value) }
    }
}
