/*
 * Opens a procedure dialog that shows how many files of the repository are new and how many are
 * already indexed, then, once confirmed, runs the service's index update on it.
 */
package org.norvolia.app.ui.dialogs.repository.procedures.indexupdate

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.emitAll
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.components.feature.LoadableGuard
import org.norvolia.app.ui.dialogs.repository.procedures.ProcedureDialog
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localAddPushService
import org.norvolia.app.ui.domain.wiring.localRepoService
import org.norvolia.files.repo.files.FilesRepo
import org.norvolia.utils.filesAutoPlural
import org.norvolia.utils.loading.Loadable

class IndexUpdateProcedureDialog(
    private val uri: RepositoryURI,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val repository = localRepoService.current.getRepository(uri)
        val service = localAddPushService.current
        // Wrapping the flow in flow{} defers the call to repository.repo() until collection
        // starts. remember keeps the same flow, so recomposition does not restart collection. A
        // repository that is not a FilesRepo gets an empty flow, so the status stays at its
        // initial Loading.
        val status =
            remember { flow { emitAll((repository.repo() as? FilesRepo)?.statusFlow ?: emptyFlow()) } }
                .collectAsState(Loadable.Loading).value
        // No canConfirm is passed, so confirmation is allowed even before the counts have loaded.
        ProcedureDialog(
            title = "Add files to $uri",
            confirmLabel = "Add files",
            start = { service.indexUpdate(repository) },
            onClose = onClose,
        ) {
            LoadableGuard(status) { result ->
                Text(
                    "${filesAutoPlural(result.newFiles, "new ")}, ${filesAutoPlural(result.existingFiles, "indexed ")}",
                )
            }
        }
    }
}
