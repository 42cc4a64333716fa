/*
 * Stacks one example of each DialogOperationControlState case inside a mock dialog surface so the
 * control buttons can be compared by eye. Each case goes through render, which wraps
 * DialogOperationControlButtons in DialogButtonContainer, and previewDivider separates
 * neighbouring cases. All callbacks are empty lambdas, so nothing reacts to clicks.
 */
package org.norvolia.app.ui.components.feature.dialogs.operations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.dialogContentButtonsSpacing

@Composable
private fun DialogOperationControlButtonsPreview() {
    // Fills the whole area with a 60% black scrim and pins the content to the top centre,
    // imitating a dialog over other content.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The white surface has a 24dp outer margin and a width capped at 480dp. Its inner padding
        // is dialogContentButtonsSpacing plus a fixed extra of 8dp on each side and 12dp at the
        // bottom.
        Column(
            modifier =
                Modifier
                    .padding(24.dp)
                    .widthIn(max = 480.dp)
                    .background(Color.White)
                    .padding(
                        start = dialogContentButtonsSpacing + 8.dp,
                        top = 12.dp,
                        end = dialogContentButtonsSpacing + 8.dp,
                        bottom = dialogContentButtonsSpacing + 12.dp,
                    ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // NotRunning is shown with canClose false and then true. The confirmLabel composable
            // is empty, so no label content is emitted.
            render(
                DialogOperationControlState.NotRunning(
                    confirmLabel = {},
                    onConfirm = {},
                    canClose = false,
                ),
            )

            previewDivider()

            render(
                DialogOperationControlState.NotRunning(
                    confirmLabel = {},
                    onConfirm = {},
                    canClose = true,
                ),
            )

            previewDivider()

            // The four Running cases cover each combination of onClose and onCancel being null or
            // supplied.
            render(
                DialogOperationControlState.Running(
                    onClose = null,
                    onCancel = null,
                ),
            )

            previewDivider()

            render(
                DialogOperationControlState.Running(
                    onClose = {},
                    onCancel = null,
                ),
            )

            previewDivider()

            render(
                DialogOperationControlState.Running(
                    onClose = null,
                    onCancel = {},
                ),
            )

            previewDivider()

            render(
                DialogOperationControlState.Running(
                    onClose = {},
                    onCancel = {},
                ),
            )

            previewDivider()

            // Completed is shown once with its default status and once with an explicit
            // "Cancelled" status.
            render(
                DialogOperationControlState.Completed(
                    onClose = {},
                ),
            )

            previewDivider()

            render(
                DialogOperationControlState.Completed(
                    status = "Cancelled",
                    onClose = {},
                ),
            )
        }
    }
}

@Composable
private fun render(controlState: DialogOperationControlState) {
    // Each state is drawn inside the design-system button container rather than bare.
    DialogButtonContainer {
        DialogOperationControlButtons(
            controlState = controlState,
        )
    }
}

@Composable
private fun previewDivider() {
    // The top padding equals dialogContentButtonsSpacing, so each divider keeps that gap below the
    // row above it.
    HorizontalDivider(
        modifier =
            Modifier.padding(
                top = dialogContentButtonsSpacing,
            ),
    )
}
