/*
 * Lays caller content out in a vertically scrolling Column inside an outer Box. The outer modifier
 * goes on the Box, and columnModifier shapes the scrolled column itself. Scroll position lives in
 * the ScrollState, which defaults to one remembered at the call site; passing your own lets
 * callers read or drive the scroll.
 */
package org.norvolia.app.ui.components.base.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// contentPadding is accepted but not applied to the layout.
@Composable
fun ScrollableColumn(
    modifier: Modifier = Modifier,
    columnModifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    state: ScrollState = rememberScrollState(),
    contentPadding: PaddingValues = PaddingValues(end = 4.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    Box(modifier = modifier) {
        // verticalScroll comes first and columnModifier is chained after it, so the caller's
        // modifiers apply to the content inside the scrolling area.
        Column(
            modifier =
                Modifier
                    .verticalScroll(state)
                    .then(columnModifier),
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
        ) {
            // Runs in ColumnScope, so children can use Column modifiers such as weight or align.
            content()
        }
    }
}
