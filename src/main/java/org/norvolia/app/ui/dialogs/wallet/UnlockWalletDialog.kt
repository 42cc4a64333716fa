/*
 * Previews UnlockWalletDialog for an embedded storage location, taking its wizard state from a
 * WalletUnlockWizardVM that starts in a default UnlockWalletUnlockingState.
 */
package org.norvolia.app.ui.dialogs.wallet

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.designsystem.dialog.DialogPreviewColumn

@Composable
private fun preview() =
    DialogPreviewColumn { state ->
        val wizard =
            WalletUnlockWizardVM(
                initialState = UnlockWalletUnlockingState(),
            ).state

        // The dialog takes the column's state and the wizard state as separate arguments.
        UnlockWalletDialog(
            argument = EmbeddedStorageLocationIdentifier("local", "/path/to/wallet"),
            state = state,
            wizard = wizard,
        )
    }
