/*
 * Places caller content in a scrollable column spaced by the theme's item spacing, keeps it clear
 * of system gesture and safe-drawing insets, and adds fixed padding that is wider on the end side
 * to leave room for a scrollbar.
 */
package org.norvolia.app.ui.components.designsystem.layout.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.mandatorySystemGestures
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.norvolia.app.ui.components.base.layout.ScrollableColumn
import org.norvolia.app.ui.components.designsystem.theme.AppTheme

@Composable
fun ViewScrollableContainer(content: @Composable ColumnScope.() -> Unit) {
    val padding = AppTheme.dimens.viewPadding

    // Order matters: consumeWindowInsets marks these amounts as consumed, so windowInsetsPadding
    // adds only the part of each inset beyond them, and the fixed padding is added after that;
    // with 16dp padding and a 24dp top inset, 8dp is consumed, the inset adds 16dp and the padding
    // 16dp more, 32dp in all.
    ScrollableColumn(
        verticalArrangement = Arrangement.spacedBy(AppTheme.dimens.viewItemSpacing),
        modifier =
            Modifier
                .consumeWindowInsets(
                    PaddingValues(
                        start = padding,
                        top = padding / 2,
                        end = padding + AppTheme.dimens.viewExtraPaddingForScrollbar,
                        bottom = padding,
                    ),
                ).windowInsetsPadding(
                    WindowInsets.mandatorySystemGestures.union(WindowInsets.safeDrawing),
                ).padding(
                    PaddingValues(
                        start = padding,
                        top = padding,
                        end = padding + AppTheme.dimens.viewExtraPaddingForScrollbar,
                        bottom = padding,
                    ),
                ),
        contentPadding = scrollbarPadding,
        content = content,
    )
}
