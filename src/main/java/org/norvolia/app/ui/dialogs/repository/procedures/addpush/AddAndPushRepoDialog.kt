/*
 * Opens a procedure dialog that, once confirmed, calls the add-and-push service with this
 * repository as source and every sync candidate as target.
 */
package org.norvolia.app.ui.dialogs.repository.procedures.addpush

import androidx.compose.runtime.Composable
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.dialogs.repository.procedures.ToSyncCandidatesDialog
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localAddPushService

class AddAndPushRepoDialog(
    private val uri: RepositoryURI,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val service = localAddPushService.current
        // service::addAndPush fits the start signature, taking the source repository first and
        // then the list of targets.
        ToSyncCandidatesDialog(uri, "Add new files of $uri and push", "Add & push", service::addAndPush, onClose)
    }
}
