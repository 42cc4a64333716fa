package org.norvolia.app.ui.components.base.interactivity

import androidx.compose.runtime.Composable

/**
 * Shows the content as is, without wrapping it in a draggable area.
 */
@Composable
fun DraggableAreaIfWindowPresent(content: @Composable () -> Unit) {
    // Content is emitted directly, adding no wrapper node around it.
    content()
}
