/*
 * Bottom buttons for a dialog that runs an operation, picked by DialogOperationControlState.
 * NotRunning shows the confirm button, Running shows a spinner and Completed a status text. In
 * each state a weighted Spacer pushes the dismiss buttons to the end of the row. The function
 * extends RowScope because weight and align need that scope.
 */
package org.norvolia.app.ui.components.feature.dialogs.operations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.norvolia.app.ui.components.designsystem.dialog.DialogDismissButton

sealed interface DialogOperationControlState {
    /**
     * Close is offered only when canClose is true; with canConfirm false the confirm button is
     * disabled.
     */
    class NotRunning(
        val confirmLabel: @Composable RowScope.() -> Unit,
        val onConfirm: () -> Unit,
        val canClose: Boolean,
        val onClose: () -> Unit = {},
        val canConfirm: Boolean = true,
    ) : DialogOperationControlState

    /**
     * A null callback hides its button; with both null only the spinner shows.
     */
    class Running(
        val onClose: (() -> Unit)?,
        val onCancel: (() -> Unit)?,
    ) : DialogOperationControlState

    /**
     * status defaults to Done and is shown left of the Close button.
     */
    class Completed(
        val status: String = "Done",
        val onClose: () -> Unit,
    ) : DialogOperationControlState
}

@Composable
fun RowScope.DialogOperationControlButtons(controlState: DialogOperationControlState) {
    when (controlState) {
        is DialogOperationControlState.NotRunning -> {
            Button(
                onClick = controlState.onConfirm,
                enabled = controlState.canConfirm,
                content = controlState.confirmLabel,
            )
            Spacer(Modifier.weight(1f))
            if (controlState.canClose) {
                DialogDismissButton("Close", controlState.onClose)
            }
        }

        is DialogOperationControlState.Running -> {
            CircularProgressIndicator(modifier = Modifier.size(24.dp).align(Alignment.CenterVertically))
            Spacer(Modifier.weight(1f))
            // When both are given, Cancel comes before Close.
            controlState.onCancel?.let { DialogDismissButton("Cancel", it) }
            controlState.onClose?.let { DialogDismissButton("Close", it) }
        }

        is DialogOperationControlState.Completed -> {
            Text(controlState.status, modifier = Modifier.align(Alignment.CenterVertically))
            Spacer(Modifier.weight(1f))
            DialogDismissButton("Close", controlState.onClose)
        }
    }
}
