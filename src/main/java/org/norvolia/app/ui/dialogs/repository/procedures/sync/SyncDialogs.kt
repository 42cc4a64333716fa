/*
 * Provides upload and download dialogs that differ only in direction. Both render
 * SyncWithPickedDialog, where the user picks one sync candidate and the confirmed run pushes
 * between that candidate and this repository.
 */
package org.norvolia.app.ui.dialogs.repository.procedures.sync

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.norvolia.app.core.domain.storages.StorageRepository
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.dialogs.repository.procedures.ProcedureDialog
import org.norvolia.app.ui.dialogs.repository.procedures.SyncCandidatePicker
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localRepoService
import org.norvolia.app.ui.domain.wiring.localRepoToRepoSyncService

class UploadToRepoDialog(
    private val uri: RepositoryURI,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) = SyncWithPickedDialog(uri, upload = true, onClose)
}

class DownloadFromRepoDialog(
    private val uri: RepositoryURI,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) = SyncWithPickedDialog(uri, upload = false, onClose)
}

@Composable
private fun SyncWithPickedDialog(
    uri: RepositoryURI,
    upload: Boolean,
    onClose: () -> Unit,
) {
    val repository = localRepoService.current.getRepository(uri)
    val service = localRepoToRepoSyncService.current
    // Remembered per dialog and null until a candidate is picked.
    var picked by remember { mutableStateOf<StorageRepository?>(null) }
    // canConfirm keeps confirm off until a candidate is picked, which the non-null assertion in
    // start relies on. Both directions use push: an upload pushes this repository into the picked
    // one, and a download pushes the picked one into this repository.
    ProcedureDialog(
        title = if (upload) "Upload $uri to" else "Download into $uri from",
        confirmLabel = if (upload) "Upload" else "Download",
        canConfirm = picked != null,
        start = {
            val other = picked!!.repository
            if (upload) service.push(repository, listOf(other)) else service.push(other, listOf(repository))
        },
        onClose = onClose,
    ) { running ->
        SyncCandidatePicker(uri, enabled = !running, picked = picked, onPick = { picked = it })
    }
}
