/*
 * Lays out caller-supplied items evenly across a full-width row that is drawn above lower-z
 * siblings, on the navigation bar colour, and kept clear of bottom and side system insets.
 */
package org.norvolia.app.ui.components.designsystem.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import org.norvolia.app.ui.components.designsystem.theme.CColors

@Composable
fun NavigationBar(content: @Composable RowScope.() -> Unit) {
    // The background comes before the insets padding, so the colour also fills the inset area
    // behind the system bars; the top inset is ignored.
    Row(
        modifier =
            Modifier
                .zIndex(10f)
                .background(CColors.navigationBarColor)
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal,
                    ),
                ).padding(6.dp)
                .height(IntrinsicSize.Min)
                .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // IntrinsicSize.Min sizes the row to its tallest child's minimum height, so children using
        // fillMaxHeight match that height, and shorter ones sit at the top.
        content()
    }
}
