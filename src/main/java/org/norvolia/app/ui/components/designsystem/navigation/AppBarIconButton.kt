/*
 * Renders a vector icon inside a Material 3 icon button, passing the click handler and the
 * accessibility description through unchanged.
 */
package org.norvolia.app.ui.components.designsystem.navigation

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun AppBarIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        content = {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
            )
        },
    )
}
