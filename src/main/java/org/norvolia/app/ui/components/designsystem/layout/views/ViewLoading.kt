/*
 * Shows a circular progress spinner in a box padded on all four sides by the theme's view padding.
 */
package org.norvolia.app.ui.components.designsystem.layout.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.norvolia.app.ui.components.designsystem.theme.AppTheme

@Composable
fun ViewLoading() {
    val padding = AppTheme.dimens.viewPadding

    // With no size modifier the box wraps the spinner and its padding, so the centring only shows
    // when a parent stretches it.
    Box(
        modifier = Modifier.padding(PaddingValues(padding, padding, padding, padding)),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
