/*
 * Draws a compact section-card button whose label can be preceded by a small white spinner while
 * work runs. The caller owns both the running flag and the click handler. The button is not
 * disabled while running, so clicks still reach onClick.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SectionCardButton(
    onClick: () -> Unit,
    text: String,
    running: Boolean = false,
) {
    // A minimum height of 32dp with 4dp vertical content padding keeps the button short beside the
    // card's other controls.
    Button(
        onClick = onClick,
        modifier = Modifier.defaultMinSize(minWidth = 1.dp, minHeight = 32.dp),
        shape = MaterialTheme.shapes.extraSmall,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        content = {
            if (running) {
                // The spinner comes before the text in the button's row. At 12dp plus 8dp end
                // padding, it pushes the label 20dp to the right while running.
                CircularProgressIndicator(
                    modifier =
                        Modifier
                            .padding(end = 8.dp)
                            .size(12.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            }
            Text(text = text, fontSize = 13.sp)
        },
    )
}
