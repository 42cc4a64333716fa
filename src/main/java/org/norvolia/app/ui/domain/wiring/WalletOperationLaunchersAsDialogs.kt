/*
 * Builds wallet launchers that send a missing or locked wallet to the matching dialog. They are
 * remembered per storage from localWalletDataStore, so a new storage rebuilds them. ensureUnlocked
 * waits for the first autoload state other than NotInitialized and returns true only when no
 * dialog is needed.
 */
package org.norvolia.app.ui.domain.wiring

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import org.norvolia.app.core.persistence.credentials.JoseStorage
import org.norvolia.app.ui.dialogs.wallet.CreateWalletDialog
import org.norvolia.app.ui.dialogs.wallet.UnlockWalletDialog

@Composable
fun rememberWalletOperationLaunchersAsDialogs(dialogRenderer: OverlayDialogRenderer): WalletOperationLaunchers {
    val storage = localWalletDataStore.current
    return remember(storage) {
        WalletOperationLaunchers(
            ensureUnlocked = {
                when (
                    val state = storage
                        .autoloadFlow
                        .filter { it !is JoseStorage.State.NotInitialized }
                        .first()
                ) {
                    is JoseStorage.State.NotExisting -> {
                        dialogRenderer.openDialog(CreateWalletDialog())
                        false
                    }

                    is JoseStorage.State.Locked -> {
                        // The unlock dialog gets an empty callback, so ensureUnlocked returns
                        // false at once and nothing here reacts to the unlock.
                        dialogRenderer.openDialog(UnlockWalletDialog {})
                        false
                    }

                    else -> {
                        true
                    }
                }
            },
            showUnlockWallet = { dialogRenderer.openDialog(UnlockWalletDialog(it)) },
        )
    }
}
