/*
 * Inline error block: a red 13sp line above a row of the caller's action buttons.
 */
package org.norvolia.app.ui.components.feature.errors

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.norvolia.app.ui.components.designsystem.theme.CColors

/**
 * The throwable's message, or its class name where it has none, and the caller's actions.
 */
@Composable
fun AutomaticErrorMessage(
    throwable: Throwable,
    actions: @Composable RowScope.() -> Unit,
) {
    Column {
        // For example, IllegalStateException("Disk full") shows Error: Disk full, and an
        // IllegalStateException without a message shows Error: IllegalStateException.
        Text(
            text = "Error: ${throwable.message ?: throwable::class.simpleName}",
            color = CColors.errorText,
            fontSize = 13.sp,
        )
        Row(content = actions)
    }
}
