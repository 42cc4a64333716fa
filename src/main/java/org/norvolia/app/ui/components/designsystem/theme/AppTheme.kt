/*
 * Exposes the current dimensions from LocalAppDimens, readable only from composable code.
 */
package org.norvolia.app.ui.components.designsystem.theme

import androidx.compose.runtime.Composable

public object AppTheme {
    public val dimens: AppDimensions
        @Composable
        get() = LocalAppDimens.current
}
