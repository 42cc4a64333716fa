package org.norvolia.app.ui.dialogs.repository.access

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.PasswordVisualTransformation
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.feature.dialogs.SimpleActionDialogControlButtons
import org.norvolia.app.ui.domain.wiring.OverlayDialog

class RepositoryUnlockDialog(
    private val uri: RepositoryURI,
    private val onUnlocked: (() -> Unit)?,
) : OverlayDialog {
    class VM(
        val loading: Boolean,
        val onCancel: () -> Unit,
        val errorMessage: String?,
        val password: String,
        val setPassword: (String) -> Unit,
        val passwordSubmit: () -> Unit,
    )

    @Composable
    override fun render(onClose: () -> Unit) {
        TODO("Wallet and the remote service")
    }
}

@Composable
fun RepositoryUnlockDialog(vm: RepositoryUnlockDialog.VM) {
    DialogCard {
        Text("Unlock repository")
        OutlinedTextField(
            value = vm.password,
            onValueChange = vm.setPassword,
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        vm.errorMessage?.let { Text(it) }
        DialogButtonContainer {
            SimpleActionDialogControlButtons("Unlock", vm.passwordSubmit, vm.onCancel, isRunning = vm.loading)
        }
    }
}
