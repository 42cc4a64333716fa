/*
 * Shared dialog parts. DialogOverlay opens a Dialog, pads its content and pins it to the top
 * centre. DialogCard is the bounded surface the content sits on, and DialogButtonContainer is the
 * row of buttons under that content. DialogState is what content gets in order to close itself,
 * and DialogPreviewColumn stacks dialogs for previews.
 */
package org.norvolia.app.ui.components.designsystem.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Used as the gap between card children, as part of the card's 20dp padding, and as the button
 * row's extra top gap.
 */
val dialogContentButtonsSpacing = 12.dp

/**
 * What a dialog's content gets from its host: the way to close it.
 */
class DialogState(
    val close: () -> Unit,
)

@Composable
fun DialogOverlay(
    onDismissRequest: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    /**
     * Dismiss requests go to onDismissRequest. The bottom padding comes from
     * dialogBottomPaddingHack, while the other three sides get 24dp.
     */
    Dialog(onDismissRequest = onDismissRequest, properties = dialogProperties()) {
        Box(
            modifier = Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = dialogBottomPaddingHack()),
            contentAlignment = Alignment.TopCenter,
        ) {
            content()
        }
    }
}

/**
 * The white card a dialog's content sits on.
 */
@Composable
fun DialogCard(content: @Composable ColumnScope.() -> Unit) {
    Surface(shape = RoundedCornerShape(12.dp), tonalElevation = 2.dp) {
        // Width is capped at 520dp, padding is 12 + 8 = 20dp on every side, and children sit 12dp
        // apart.
        Column(
            modifier = Modifier.widthIn(max = 520.dp).padding(dialogContentButtonsSpacing + 8.dp),
            verticalArrangement = Arrangement.spacedBy(dialogContentButtonsSpacing),
            content = content,
        )
    }
}

@Composable
fun DialogButtonContainer(content: @Composable RowScope.() -> Unit) {
    // Its 12dp top padding adds to the card's 12dp spacing, so the buttons sit 24dp below the
    // content, 8dp apart from each other.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = dialogContentButtonsSpacing),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
fun DialogPrimaryButton(
    text: String,
    enabled: Boolean = true,
    action: () -> Unit,
) {
    Button(onClick = action, enabled = enabled) {
        Text(text)
    }
}

@Composable
fun DialogDismissButton(
    text: String,
    onClick: () -> Unit,
) {
    TextButton(onClick = onClick) {
        Text(text)
    }
}

/**
 * Previews: dialogs stacked in a column, each given a state whose close does nothing.
 */
@Composable
fun DialogPreviewColumn(content: @Composable ColumnScope.(state: DialogState) -> Unit) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // All dialogs in the column share this one state.
        content(DialogState {})
    }
}
