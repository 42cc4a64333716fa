/*
 * Registers a repository that lives on a remote gRPC service. The dialog collects address,
 * repository name, username, password and an insecure flag in remembered state. On Add it launches
 * a coroutine that first makes sure the wallet is unlocked, then calls the addRemoteRepository
 * extension. That extension probes the service, stores the credentials and only then registers the
 * repository. While the coroutine works, the running flag is passed to the buttons as isRunning.
 * Any exception becomes an inline error line and the dialog stays open, so the user can correct
 * the input and press Add again.
 */
package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.PasswordVisualTransformation
import kotlinx.coroutines.launch
import org.norvolia.app.core.domain.repositories.remoteRepositoryUri
import org.norvolia.app.core.persistence.credentials.CredentialsInProtectedDataStore.PersistedRepositoryCredentials
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.components.feature.dialogs.SimpleActionDialogControlButtons
import org.norvolia.app.ui.domain.wiring.ApplicationServices
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localApplicationServices
import org.norvolia.app.ui.domain.wiring.localWalletOperationLaunchers
import org.norvolia.files.repo.remote.grpc.BasicAuthCredentials
import org.norvolia.files.repo.remote.grpc.Options
import org.norvolia.files.repo.remote.grpc.RemoteGrpcRepository

/**
 * Checks the credentials against the service, keeps the password in the wallet only, and
 * registers the repository.
 */
suspend fun ApplicationServices.addRemoteRepository(
    address: String,
    name: String,
    credentials: BasicAuthCredentials,
    insecure: Boolean,
) {
    // The probe runs first and `use` closes the client right after getMetadata. If the address is
    // unreachable or the credentials are refused, the exception leaves this function here, so
    // nothing is stored or registered.
    RemoteGrpcRepository(address, name, Options(credentials, insecure)).use { it.getMetadata() }
    // The password is written only to the credential store, keyed by the URI that
    // remoteRepositoryUri builds from the same address and name.
    credentialsStore.store(
        PersistedRepositoryCredentials(remoteRepositoryUri(address, name), credentials.username, credentials.password),
    )
    // Only the username and the insecure flag reach the repository service; the password is not
    // passed on.
    repositoryService.addRemoteRepository(address, name, credentials.username, insecure)
}

class AddRemoteRepositoryDialog : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val services = localApplicationServices.current
        val wallet = localWalletOperationLaunchers.current
        val scope = rememberCoroutineScope()
        // The address field starts prefilled with a local host and port. These remembered values
        // survive recomposition but start over each time the dialog is opened anew.
        var address by remember { mutableStateOf("localhost:50051") }
        var name by remember { mutableStateOf("") }
        var username by remember { mutableStateOf("") }
        var password by remember { mutableStateOf("") }
        var insecure by remember { mutableStateOf(false) }
        var running by remember { mutableStateOf(false) }
        var error by remember { mutableStateOf<String?>(null) }
        DialogOverlay(onDismissRequest = onClose) {
            DialogCard {
                Text("Add a repository of the Norvolia service")
                OutlinedTextField(address, { address = it }, label = { Text("Address (host:port)") }, singleLine = true)
                OutlinedTextField(name, { name = it }, label = { Text("Repository") }, singleLine = true)
                OutlinedTextField(username, { username = it }, label = { Text("Username") }, singleLine = true)
                OutlinedTextField(
                    password,
                    { password = it },
                    label = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = insecure, onCheckedChange = { insecure = it })
                    Text("Insecure (no TLS)")
                }
                error?.let { Text("Failed: $it") }
                DialogButtonContainer {
                    // Add is enabled only when name and address are not blank; username and
                    // password may be empty and are still sent as they are.
                    SimpleActionDialogControlButtons(
                        "Add",
                        onLaunch = {
                            running = true
                            error = null
                            scope.launch {
                                try {
                                    // If the wallet is not unlocked, nothing is added and the
                                    // dialog stays open. The finally block still clears running,
                                    // so Add can be pressed again.
                                    if (wallet.ensureUnlocked()) {
                                        services.addRemoteRepository(
                                            address,
                                            name,
                                            BasicAuthCredentials(username, password),
                                            insecure,
                                        )
                                        // The dialog closes only after all three steps of
                                        // addRemoteRepository have returned without throwing.
                                        onClose()
                                    }
                                } catch (e: Exception) {
                                    // Some exceptions have no message, so the fallback shows at
                                    // least the exception's type and text.
                                    error = e.message ?: e.toString()
                                } finally {
                                    // This runs on success, on failure and when the wallet stays
                                    // locked, so the button never stays in its running state.
                                    running = false
                                }
                            }
                        },
                        onClose = onClose,
                        canLaunch = name.isNotBlank() && address.isNotBlank(),
                        isRunning = running,
                    )
                }
            }
        }
    }
}
