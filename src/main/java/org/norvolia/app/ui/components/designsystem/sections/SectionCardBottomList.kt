/*
 * Draws the lower area of a section card as a top-aligned column on the card background colour. It
 * shows each item through the caller's renderItem lambda, or one dimmed line of text when the list
 * is empty.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.norvolia.app.ui.components.designsystem.theme.CColors

@Composable
fun <T> SectionCardBottomList(
    items: List<T>,
    emptyText: String = "No items",
    renderItem: @Composable ColumnScope.(T) -> Unit,
) {
    Column(
        modifier =
            Modifier
                .background(CColors.cardOtherReposBG)
                .padding(horizontal = 0.dp, vertical = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Items render in list order, each inside the Column's scope, so they stack top to bottom
        // with no spacing added here.
        if (items.isNotEmpty()) {
            items.map { item ->
                renderItem(item)
            }
        } else {
            // The placeholder spans the full width at 60% opacity. The column has no horizontal
            // padding, so sectionCardHorizontalPadding alone sets this text's inset.
            Text(
                text = emptyText,
                modifier =
                    Modifier
                        .fillMaxWidth(1f)
                        .padding(horizontal = sectionCardHorizontalPadding, vertical = 6.dp)
                        .alpha(0.60f),
                fontSize = 12.sp,
            )
        }
    }
}
