/*
 * Provides the shared frame for repository procedure dialogs and two helpers built on it.
 * ProcedureDialog keeps the ProcedureRun that its start callback returns and derives every phase
 * from it. With no run the dialog asks for confirmation; with a run but no outcome it shows
 * progress and a cancel button; with an outcome it shows a completed status. SyncCandidatePicker
 * and ToSyncCandidatesDialog both read getSyncCandidatesAsStateFlow for a repository: the first
 * picks one candidate, the second targets all of them.
 */
package org.norvolia.app.ui.dialogs.repository.procedures

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import org.norvolia.app.core.domain.repositories.Repository
import org.norvolia.app.core.domain.storages.StorageRepository
import org.norvolia.app.core.procedures.ProcedureRun
import org.norvolia.app.core.utils.generics.ExecutionOutcome
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.components.feature.LoadableGuard
import org.norvolia.app.ui.components.feature.dialogs.operations.DialogOperationControlButtons
import org.norvolia.app.ui.components.feature.dialogs.operations.DialogOperationControlState
import org.norvolia.app.ui.components.feature.operations.InProgressOperationsList
import org.norvolia.app.ui.domain.data.getSyncCandidatesAsStateFlow
import org.norvolia.app.ui.domain.wiring.localRepoService
import org.norvolia.utils.loading.Loadable

/**
 * A procedure dialog: content to confirm, then the run's progress and log, then how it ended.
 */
@Composable
fun ProcedureDialog(
    title: String,
    confirmLabel: String,
    canConfirm: Boolean = true,
    start: () -> ProcedureRun,
    onClose: () -> Unit,
    content: @Composable ColumnScope.(running: Boolean) -> Unit,
) {
    // Null until confirmed; once start() returns a run it is kept for the rest of the dialog's
    // life, so one dialog never starts a second run.
    var run by remember { mutableStateOf<ProcedureRun?>(null) }
    // Dismissing the overlay calls onClose in every phase, including while the run is going.
    DialogOverlay(onDismissRequest = onClose) {
        DialogCard {
            Text(title)
            // The flag is true from confirmation on, completed runs included, so content can lock
            // its inputs.
            content(run != null)
            // Copied to a local val so the checks below can smart-cast it, which the delegated var
            // does not allow.
            val current = run
            // Null both before a run starts and while it is going; the when below tells those two
            // apart by current.
            val outcome = current?.outcome?.collectAsState()?.value
            if (current != null) {
                InProgressOperationsList(current.progress.collectAsState().value)
                // Only the newest 8 messages are shown, so older ones drop off as new ones arrive.
                current.messages.collectAsState().value.takeLast(8).forEach { Text(it, fontSize = 12.sp) }
            }
            DialogButtonContainer {
                DialogOperationControlButtons(
                    when {
                        // Before confirmation, confirm calls start() once and stores the run,
                        // which moves the dialog into the running phase.
                        current == null ->
                            DialogOperationControlState.NotRunning(
                                confirmLabel = { Text(confirmLabel) },
                                onConfirm = { run = start() },
                                canClose = true,
                                onClose = onClose,
                                canConfirm = canConfirm,
                            )

                        // While running there is no close button, only cancel, which calls the
                        // run's own cancel.
                        outcome == null ->
                            DialogOperationControlState.Running(
                                onClose = null,
                                onCancel = current::cancel,
                            )

                        else ->
                            DialogOperationControlState.Completed(
                                status =
                                    when {
                                        // Any outcome other than Failed reads Done. A failure
                                        // whose exception is a CancellationException reads
                                        // Cancelled. Any other failure shows the exception
                                        // message, which prints as null when it has none.
                                        outcome !is ExecutionOutcome.Failed -> "Done"
                                        outcome.exception is CancellationException -> "Cancelled"
                                        else -> "Failed: ${outcome.exception.message}"
                                    },
                                onClose = onClose,
                            )
                    },
                )
            }
        }
    }
}

/**
 * The repositories of uri's archive that can be synced with it now, one of them picked.
 */
@Composable
fun SyncCandidatePicker(
    uri: RepositoryURI,
    enabled: Boolean,
    picked: StorageRepository?,
    onPick: (StorageRepository) -> Unit,
) {
    // Collects the candidates of uri through getSyncCandidatesAsStateFlow on each call; the list
    // is rendered once LoadableGuard hands it over.
    LoadableGuard(getSyncCandidatesAsStateFlow(uri).value) { candidates ->
        if (candidates.isEmpty()) {
            Text("No other available repository in this archive.")
        }
        candidates.forEach { candidate ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Selection is compared by uri, not by object, so a reloaded list keeps the same
                // candidate checked; enabled false locks every button at once.
                RadioButton(selected = picked?.uri == candidate.uri, onClick = { onPick(candidate) }, enabled = enabled)
                Text("${candidate.displayName} on ${candidate.storage.displayName}")
            }
        }
    }
}

/**
 * A procedure from uri's repository to every sync candidate of it.
 */
@Composable
fun ToSyncCandidatesDialog(
    uri: RepositoryURI,
    title: String,
    confirmLabel: String,
    start: (source: Repository, targets: List<Repository>) -> ProcedureRun,
    onClose: () -> Unit,
) {
    val repository = localRepoService.current.getRepository(uri)
    val candidates = getSyncCandidatesAsStateFlow(uri).value
    // Empty until the candidates have loaded, so canConfirm keeps confirmation off until then and
    // whenever no candidate exists.
    val targets = (candidates as? Loadable.Loaded)?.value.orEmpty().map { it.repository }
    // The start lambda is rebuilt on each composition, so confirming starts the run with the
    // targets of the latest composition, all of them at once.
    ProcedureDialog(
        title = title,
        confirmLabel = confirmLabel,
        canConfirm = targets.isNotEmpty(),
        start = { start(repository, targets) },
        onClose = onClose,
    ) {
        // This targets shadows the one above: it is the loaded StorageRepository list, used here
        // only for names.
        LoadableGuard(candidates) { targets ->
            val names = targets.joinToString { "${it.displayName} on ${it.storage.displayName}" }
            // An empty list reads "no available repository" instead of a bare "To: ".
            Text("To: ${names.ifEmpty { "no available repository" }}")
        }
    }
}
