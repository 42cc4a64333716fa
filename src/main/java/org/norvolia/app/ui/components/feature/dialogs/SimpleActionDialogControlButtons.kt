/*
 * Lays out a simple action dialog's button row: a launch button, a spinner while the action runs,
 * a flexible gap, then Cancel. The state overload forwards its values to the plain-parameter
 * overload, which draws inside the caller's Row.
 */
package org.norvolia.app.ui.components.feature.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.norvolia.app.ui.components.designsystem.dialog.DialogDismissButton
import org.norvolia.app.ui.components.designsystem.dialog.DialogPrimaryButton
import org.norvolia.app.ui.utils.ActionTriggerState

/**
 * Copies onLaunch, canLaunch and isRunning out of the state unchanged.
 */
@Composable
fun RowScope.SimpleActionDialogControlButtons(
    launchText: String,
    actionState: ActionTriggerState,
    onClose: () -> Unit,
) = SimpleActionDialogControlButtons(
    launchText = launchText,
    onLaunch = actionState.onLaunch,
    onClose = onClose,
    canLaunch = actionState.canLaunch,
    isRunning = actionState.isRunning,
)

@Composable
fun RowScope.SimpleActionDialogControlButtons(
    launchText: String,
    onLaunch: () -> Unit,
    onClose: () -> Unit,
    canLaunch: Boolean = true,
    isRunning: Boolean = false,
) {
    // Disabled while running, so canLaunch true with isRunning true still blocks a second launch.
    DialogPrimaryButton(launchText, enabled = canLaunch && !isRunning, action = onLaunch)

    if (isRunning) {
        // The RowScope receiver is what makes align available here.
        CircularProgressIndicator(
            modifier =
                Modifier
                    .padding(start = 6.dp)
                    .size(24.dp)
                    .align(Alignment.CenterVertically),
        )
    }

    // Weight 1 takes all leftover width, pushing Cancel to the row's far end.
    Spacer(Modifier.weight(1f))

    // Stays enabled even while the action runs.
    DialogDismissButton("Cancel", onClose)
}
