/*
 * Dialogs to create and to unlock the password-protected wallet store. Each OverlayDialog class
 * owns a remembered MutableState and the coroutine that calls the wallet store. The matching
 * composable draws from that state and writes each edit back as a copied immutable value. Creation
 * moves through InProgress states until the store's create returns, then switches to Created.
 * Unlocking keeps one state whose unlocking and wrongPassword flags follow the result of the
 * store's unlock.
 */
package org.norvolia.app.ui.dialogs.wallet

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.input.PasswordVisualTransformation
import kotlinx.coroutines.launch
import org.norvolia.app.core.persistence.credentials.Credentials
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.components.designsystem.dialog.DialogState
import org.norvolia.app.ui.components.feature.dialogs.SimpleActionDialogControlButtons
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localWalletDataStore

/**
 * An issue is set only when Create is pressed, and any edit to either field clears it again.
 */
sealed interface PasswordIssue {
    data object PasswordEmpty : PasswordIssue

    data object PasswordNeedsRepetition : PasswordIssue
}

data class WalletPasswordStage(
    val password: String = "",
    val repetition: String = "",
    val passwordIssue: PasswordIssue? = null,
)

/**
 * The stage is immutable, so every new wizard can share this one empty default.
 */
val initWalletGettingPasswordStage = WalletPasswordStage()

sealed interface WalletCreateWizardState {
    data class InProgress(
        val creating: Boolean,
        val stage: WalletPasswordStage,
    ) : WalletCreateWizardState

    data object Created : WalletCreateWizardState

    companion object {
        /**
         * This overload always starts from empty fields. Calling it with creating = true therefore
         * also blanks both password fields while the wallet is being created.
         */
        fun inProgress(creating: Boolean = false) = InProgress(creating, initWalletGettingPasswordStage)

        /**
         * This overload keeps the typed stage and always has creating false.
         */
        fun inProgress(stage: WalletPasswordStage) = InProgress(false, stage)
    }
}

class WalletCreateWizardViewModel(
    initialState: WalletCreateWizardState,
) {
    val state = mutableStateOf(initialState)
}

class CreateWalletDialog : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val storage = localWalletDataStore.current
        val scope = rememberCoroutineScope()
        // Remembered, so one state lives for as long as this dialog stays composed.
        val wizard = remember { WalletCreateWizardViewModel(WalletCreateWizardState.inProgress()).state }
        DialogOverlay(onDismissRequest = onClose) {
            CreateWalletDialog(
                wizard,
                onCreate = { password ->
                    wizard.value = WalletCreateWizardState.inProgress(creating = true)
                    scope.launch {
                        // The wallet is created with an empty set of credentials, and the state
                        // switches to Created only after create returns.
                        storage.create(password.toCharArray(), Credentials(emptySet()))
                        wizard.value = WalletCreateWizardState.Created
                    }
                },
                onClose = onClose,
            )
        }
    }
}

/**
 * Asks the password twice; onCreate gets it once both are the same.
 */
@Composable
fun CreateWalletDialog(
    wizard: MutableState<WalletCreateWizardState>,
    onCreate: (password: String) -> Unit = {},
    onClose: () -> Unit = {},
) {
    DialogCard {
        Text("Create the wallet")
        when (val state = wizard.value) {
            WalletCreateWizardState.Created -> {
                Text("The wallet is created and unlocked.")
                // Done is wired to onClose for both the launch and the close action, so either one
                // just closes the dialog.
                DialogButtonContainer { SimpleActionDialogControlButtons("Done", onClose, onClose) }
            }

            is WalletCreateWizardState.InProgress -> {
                val stage = state.stage
                Text("The wallet keeps the passwords of your repositories, encrypted with its own password.")
                OutlinedTextField(
                    value = stage.password,
                    onValueChange = {
                        wizard.value = state.copy(stage = stage.copy(password = it, passwordIssue = null))
                    },
                    label = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = stage.repetition,
                    onValueChange = {
                        wizard.value = state.copy(stage = stage.copy(repetition = it, passwordIssue = null))
                    },
                    label = { Text("Password again") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                when (stage.passwordIssue) {
                    PasswordIssue.PasswordEmpty -> Text("The password can't be empty.")
                    PasswordIssue.PasswordNeedsRepetition -> Text("Repeat the same password.")
                    null -> {}
                }
                DialogButtonContainer {
                    SimpleActionDialogControlButtons(
                        "Create",
                        onLaunch = {
                            val issue =
                                when {
                                    stage.password.isEmpty() -> PasswordIssue.PasswordEmpty
                                    stage.password != stage.repetition -> PasswordIssue.PasswordNeedsRepetition
                                    else -> null
                                }
                            if (issue == null) {
                                onCreate(stage.password)
                            } else {
                                wizard.value = state.copy(stage = stage.copy(passwordIssue = issue))
                            }
                        },
                        onClose = onClose,
                        isRunning = state.creating,
                    )
                }
            }
        }
    }
}

/**
 * Where a wallet lives: the storage and the path in it.
 */
data class EmbeddedStorageLocationIdentifier(
    val storage: String,
    val path: String,
)

/**
 * `unlocking` marks a call in progress, and `wrongPassword` is set after unlock returned false.
 */
data class UnlockWalletUnlockingState(
    val password: String = "",
    val unlocking: Boolean = false,
    val wrongPassword: Boolean = false,
)

class WalletUnlockWizardVM(
    initialState: UnlockWalletUnlockingState,
) {
    val state = mutableStateOf(initialState)
}

class UnlockWalletDialog(
    private val onUnlocked: () -> Unit,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val storage = localWalletDataStore.current
        val scope = rememberCoroutineScope()
        val wizard = remember { WalletUnlockWizardVM(UnlockWalletUnlockingState()).state }
        DialogOverlay(onDismissRequest = onClose) {
            UnlockWalletDialog(
                argument = EmbeddedStorageLocationIdentifier("local", storage.location),
                state = DialogState(onClose),
                wizard = wizard,
                onUnlock = { password ->
                    wizard.value = wizard.value.copy(unlocking = true, wrongPassword = false)
                    scope.launch {
                        // On success the dialog is removed from the stack first, and onUnlocked
                        // runs after that.
                        if (storage.unlock(password.toCharArray())) {
                            onClose()
                            onUnlocked()
                        } else {
                            // The current value is read again here, so text typed during the
                            // attempt is kept when the flags are reset.
                            wizard.value = wizard.value.copy(unlocking = false, wrongPassword = true)
                        }
                    }
                },
            )
        }
    }
}

@Composable
fun UnlockWalletDialog(
    argument: EmbeddedStorageLocationIdentifier,
    state: DialogState,
    wizard: MutableState<UnlockWalletUnlockingState>,
    onUnlock: (password: String) -> Unit = {},
) {
    val current = wizard.value
    DialogCard {
        Text("Unlock the wallet")
        Text("${argument.path} (${argument.storage})")
        OutlinedTextField(
            value = current.password,
            onValueChange = { wizard.value = current.copy(password = it) },
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        if (current.wrongPassword) {
            Text("Wrong password.")
        }
        DialogButtonContainer {
            SimpleActionDialogControlButtons(
                "Unlock",
                { onUnlock(current.password) },
                state.close,
                isRunning = current.unlocking,
            )
        }
    }
}
