/*
 * Stacks a SectionTitle above caller-supplied content in a top-aligned, start-aligned column, so
 * every section built this way shares the same heading layout.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun SectionBlock(
    text: String,
    highlighted: Boolean = false,
    function: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is emitted before content, so it always sits above the section body.
        SectionTitle(text, highlighted, function)

        content()
    }
}
