/*
 * Centers a short 13sp label in a box that has a minimum height, for use in a section card's
 * actions row.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SectionCardActionsRowText(
    text: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.defaultMinSize(minWidth = 1.dp, minHeight = 32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, fontSize = 13.sp)
    }
}
