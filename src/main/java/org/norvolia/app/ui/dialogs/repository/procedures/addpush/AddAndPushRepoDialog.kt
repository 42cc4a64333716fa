package org.norvolia.app.ui.dialogs.repository.procedures.addpush

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.components.feature.LoadableGuard
import org.norvolia.app.ui.dialogs.repository.procedures.ProcedureDialog
import org.norvolia.app.ui.domain.data.getSyncCandidatesAsStateFlow
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localAddPushService
import org.norvolia.app.ui.domain.wiring.localRepoService
import org.norvolia.utils.loading.Loadable

class AddAndPushRepoDialog(
    private val uri: RepositoryURI,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val repository = localRepoService.current.getRepository(uri)
        val service = localAddPushService.current
        val candidates = getSyncCandidatesAsStateFlow(uri).value
        ProcedureDialog(
            title = "Add new files of $uri and push",
            confirmLabel = "Add & push",
            start = { service.addAndPush(repository, (candidates as? Loadable.Loaded)?.value.orEmpty().map { it.repository }) },
            onClose = onClose,
        ) {
            LoadableGuard(candidates) { targets ->
                Text("To: ${targets.joinToString { "${it.displayName} on ${it.storage.displayName}" }.ifEmpty { "no available repository" }}")
            }
        }
    }
}
