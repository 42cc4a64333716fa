/*
 * Draws the header row of a section card: a bold one-line title, with an optional progress spinner
 * before it and a caller-supplied icon group at the far end. The title side takes whatever width
 * the icons leave, so a long title is cut short rather than pushing the icons out of view.
 * Optional extra content is placed in a column under the title. The loading and muted flags only
 * change what is drawn; no state is kept between calls.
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
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SectionCardTitle(
    loading: Boolean,
    text: String,
    muted: Boolean = false,
    content: @Composable (ColumnScope.() -> Unit)? = null,
    icons: @Composable RowScope.() -> Unit,
) {
    // SpaceBetween pushes the icon group to the far end of the row.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = sectionCardHorizontalPadding,
                    top = 8.dp,
                    end = sectionCardHorizontalPadding,
                    bottom = 2.dp,
                ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this row only the width left after the unweighted icons row is
        // measured.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (loading) {
                // The same horizontal padding is applied on both sides of the 14dp spinner, so the
                // title moves right while loading.
                CircularProgressIndicator(
                    color = Color.Gray,
                    strokeWidth = 2.dp,
                    modifier =
                        Modifier
                            .padding(horizontal = sectionCardHorizontalPadding)
                            .size(14.dp),
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // With softWrap off, the title stays on one line, and Ellipsis cuts it off with a
                // trailing ellipsis when it is too wide.
                Text(
                    text = text,
                    color = if (muted) Color.LightGray else Color.Unspecified,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Left,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )

                // Runs the content with this Column as receiver, so it stacks under the title; a
                // null content adds nothing.
                content?.invoke(this)
            }
        }

        // This row has no weight, so it keeps the natural width of the icons.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            icons()
        }
    }
}
