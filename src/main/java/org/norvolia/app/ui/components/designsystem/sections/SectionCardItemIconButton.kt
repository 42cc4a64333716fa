/*
 * Shows a clickable icon with no visible background, used for actions on section card items.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun SectionCardItemIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
) {
    // The icon is 16dp with 4dp padding on each side, so the tap target is 24dp square. Its ripple
    // is clipped to the medium shape from the Material theme, not the Material3 one.
    Surface(
        onClick = onClick,
        shape = MaterialTheme.shapes.medium,
        color = Color.Transparent,
        content = {
            Icon(
                imageVector = icon,
                contentDescription = "TODO",
                modifier = Modifier
                    .padding(4.dp)
                    .size(16.dp),
            )
        }
    )
}
