/*
 * Draws a vertical navigation rail that sits above neighbouring content, fills behind the top,
 * bottom and start system bars, and sizes its width to its widest child.
 */
package org.norvolia.app.ui.components.designsystem.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import org.norvolia.app.ui.components.designsystem.theme.CColors

@Composable
public fun NavigationRail(
    content: @Composable ColumnScope.() -> Unit,
) {
    // Six dp of start inset are marked consumed before the inset padding, so the start padding is
    // the inset minus 6 dp (never below zero) plus the fixed 6 dp. A 24 dp start inset gives 18 +
    // 6 = 24 dp; with no inset it gives 6 dp.
    Column(
        modifier =
            Modifier
                .zIndex(10f)
                .background(CColors.navigationRailColor)
                .consumeWindowInsets(PaddingValues(start = 6.dp))
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical + WindowInsetsSides.Start))
                .padding(6.dp)
                .width(IntrinsicSize.Max),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Children run in the column's scope, stacked from the top and aligned to the start edge.
        content()
    }
}
