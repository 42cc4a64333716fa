/*
 * Confirms and then removes one repository from the program's list. Pressing Forget launches a
 * coroutine that calls the repository service's forget for the given URI. The dialog closes only
 * after that call returns, so it stays on screen while the removal runs.
 */
package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.components.feature.dialogs.SimpleActionDialogControlButtons
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localRepoService

class ForgetRepositoryDialog(
    private val uri: RepositoryURI,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val repositoryService = localRepoService.current
        // This scope is cancelled when the dialog leaves composition, so dismissing the overlay
        // early also cancels a forget that is still running.
        val scope = rememberCoroutineScope()
        DialogOverlay(onDismissRequest = onClose) {
            DialogCard {
                Text("Forget repository $uri?")
                Text("Only this program forgets it; its files stay where they are.")
                DialogButtonContainer {
                    SimpleActionDialogControlButtons(
                        "Forget",
                        onLaunch = {
                            scope.launch {
                                repositoryService.forget(uri)
                                onClose()
                            }
                        },
                        onClose = onClose,
                    )
                }
            }
        }
    }
}
