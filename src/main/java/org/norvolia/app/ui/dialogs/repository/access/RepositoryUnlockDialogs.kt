/*
 * Unlocking a remote repository with a password. unlockRemoteRepository looks up the repository
 * and its storage in the registry, proves the password by fetching metadata with it, and only then
 * stores the credentials. RepositoryUnlockDialog keeps password, loading and error in remembered
 * state. On submit it makes sure the wallet is unlocked, runs the unlock in a coroutine, then
 * closes and calls onUnlocked, or shows the error. The card composable draws only from the VM it
 * is given.
 */
package org.norvolia.app.ui.dialogs.repository.access

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import org.norvolia.app.core.persistence.credentials.CredentialsInProtectedDataStore.PersistedRepositoryCredentials
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.domain.wiring.ApplicationServices
import org.norvolia.app.ui.domain.wiring.localApplicationServices
import org.norvolia.app.ui.domain.wiring.localWalletOperationLaunchers
import org.norvolia.files.repo.remote.grpc.BasicAuthCredentials
import org.norvolia.files.repo.remote.grpc.Options
import org.norvolia.files.repo.remote.grpc.RemoteGrpcRepository
import androidx.compose.ui.text.input.PasswordVisualTransformation
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.feature.dialogs.SimpleActionDialogControlButtons
import org.norvolia.app.ui.domain.wiring.OverlayDialog

/**
 * Checks password against the service with the registered username, then keeps it in the wallet.
 */
suspend fun ApplicationServices.unlockRemoteRepository(
    uri: RepositoryURI,
    password: String,
) {
    // Reads the registry's current value once. first throws NoSuchElementException when the URI,
    // or its record's storage, is not registered, and then nothing is stored.
    val registry = registryStore.registry.value
    val record = registry.repositories.first { it.uri == uri }
    val storage = registry.storages.first { it.uri == record.storageUri }
    // A storage with no username sends an empty one.
    val credentials = BasicAuthCredentials(storage.username.orEmpty(), password)
    // use closes the repository after the call even when it throws; a failing getMetadata ends the
    // function before anything is stored.
    RemoteGrpcRepository(storage.location, record.path, Options(credentials, storage.insecure)).use { it.getMetadata() }
    credentialsStore.store(PersistedRepositoryCredentials(uri, credentials.username, password))
}

class RepositoryUnlockDialog(
    private val uri: RepositoryURI,
    private val onUnlocked: (() -> Unit)?,
) : OverlayDialog {
    /**
     * Plain values rebuilt on each recomposition; setPassword and passwordSubmit write back into
     * render's remembered state.
     */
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
        val services = localApplicationServices.current
        val wallet = localWalletOperationLaunchers.current
        val scope = rememberCoroutineScope()
        /**
         * Remembered, so the typed password and the flags survive recomposition but start over
         * once the dialog leaves composition.
         */
        var password by remember { mutableStateOf("") }
        var loading by remember { mutableStateOf(false) }
        var errorMessage by remember { mutableStateOf<String?>(null) }
        DialogOverlay(onDismissRequest = onClose) {
            RepositoryUnlockDialog(
                VM(
                    loading = loading,
                    onCancel = onClose,
                    errorMessage = errorMessage,
                    password = password,
                    setPassword = { password = it },
                    passwordSubmit = {
                        loading = true
                        scope.launch {
                            try {
                                // If the wallet does not end up unlocked, nothing else runs: the
                                // dialog stays open, no error is set, and finally still clears
                                // loading.
                                if (wallet.ensureUnlocked()) {
                                    services.unlockRemoteRepository(uri, password)
                                    // The dialog closes before onUnlocked runs.
                                    onClose()
                                    onUnlocked?.invoke()
                                }
                            } catch (e: Exception) {
                                // An exception without a message is shown by its toString, which
                                // is the full class name.
                                errorMessage = e.message ?: e.toString()
                            } finally {
                                loading = false
                            }
                        }
                    },
                ),
            )
        }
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
        // Shown under the field while it is set; a later failure replaces it.
        vm.errorMessage?.let { Text(it) }
        DialogButtonContainer {
            // vm.loading is passed as isRunning, so the buttons reflect the request in flight.
            SimpleActionDialogControlButtons("Unlock", vm.passwordSubmit, vm.onCancel, isRunning = vm.loading)
        }
    }
}
