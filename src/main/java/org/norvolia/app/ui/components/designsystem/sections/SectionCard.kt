/*
 * Section card parts. SectionCard is a white, rounded, slightly raised surface holding an unpadded
 * column, so callers set their own padding. SectionTitle is a header row with the text on the left
 * and the caller's controls on the right. The two icon buttons are the compact sizes used in
 * titles and in bottom list items.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.norvolia.app.ui.components.designsystem.layout.views.sectionCardShape
import org.norvolia.app.ui.components.designsystem.theme.CColors

@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(modifier = modifier, shape = sectionCardShape, color = CColors.cardBG, shadowElevation = 1.dp) {
        Column(content = content)
    }
}

@Composable
fun SectionTitle(
    text: String,
    highlighted: Boolean,
    function: @Composable RowScope.() -> Unit,
) {
    // SpaceBetween keeps the title at the start and the controls at the end; the 8dp bottom
    // padding separates the row from the content below.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            color = if (highlighted) CColors.sectionTitleHighlighted else Color.DarkGray,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Row(verticalAlignment = Alignment.CenterVertically, content = function)
    }
}

@Composable
fun SectionCardTitleIconButton(
    imageVector: ImageVector,
    contentDescription: String = "More",
    onClick: () -> Unit,
) {
    // A 32dp touch target around an 18dp icon; the description defaults to More.
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
        Icon(imageVector = imageVector, contentDescription = contentDescription, modifier = Modifier.size(18.dp))
    }
}

@Composable
fun SectionCardBottomListItemIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
) {
    // Smaller than the title button, 28dp around a 16dp icon, and the caller must give the
    // description.
    IconButton(onClick = onClick, modifier = Modifier.size(28.dp)) {
        Icon(imageVector = icon, contentDescription = contentDescription, modifier = Modifier.size(16.dp))
    }
}
