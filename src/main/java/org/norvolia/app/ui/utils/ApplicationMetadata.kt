/*
 * Exposes app metadata through a static Compose composition local; reading it without a provider
 * throws.
 */
package org.norvolia.app.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

val LocalApplicationMetadata =
    staticCompositionLocalOf<ApplicationMetadata> { error("CompositionLocal ${ApplicationMetadata::class.qualifiedName} not provided") }

interface ApplicationMetadata {
    val version: String

    companion object {
        val version: String
            /**
             * Resolves the nearest provided instance, so it works only during composition.
             */
            @Composable get() = LocalApplicationMetadata.current.version
    }
}
