/*
 * Places a stacked left block and right-hand content on one full-width line, and wraps the right
 * content onto a new line when space runs out.
 */
package org.norvolia.app.ui.components.base.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun SplitRow(leftContent: @Composable ColumnScope.() -> Unit, rightContent: @Composable RowScope.() -> Unit) {
    FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // The Column stacks all left items vertically, so they act as one flow item.
        Column {
            leftContent()
        }
        // The weight takes the width left on the line, which pushes the right content against the
        // end edge.
        Spacer(modifier = Modifier.weight(1f))
        rightContent()
    }
}
