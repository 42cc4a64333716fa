/*
 * Opens a procedure dialog that, once confirmed, pushes this repository to every sync candidate at
 * once through the repo-to-repo sync service.
 */
package org.norvolia.app.ui.dialogs.repository.procedures.pushrepo

import androidx.compose.runtime.Composable
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.dialogs.repository.procedures.ToSyncCandidatesDialog
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localRepoToRepoSyncService

class PushRepoDialog(
    private val uri: RepositoryURI,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val service = localRepoToRepoSyncService.current
        // service::push takes the source first, so this repository is the source and the
        // candidates are the targets.
        ToSyncCandidatesDialog(uri, "Push $uri", "Push", service::push, onClose)
    }
}
