/*
 * Renders a placeholder card that shows one message on a faint black tint, using the shared
 * sectionCardShape.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.norvolia.app.ui.components.designsystem.layout.views.sectionCardShape

@Composable
fun EmptySectionCard(text: String) {
    Surface(
        shape = sectionCardShape,
        color = Color(0, 0, 0, 5),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(12.dp),
            color = Color(0, 0, 0, 160),
            fontSize = 12.sp,
            lineHeight = 14.sp,
        )
    }
}
