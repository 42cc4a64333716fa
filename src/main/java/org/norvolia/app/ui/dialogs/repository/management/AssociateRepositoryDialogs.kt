/*
 * Shows two dialogs that change which archive a repository belongs to. The first joins the
 * repository to another archive or pairs it with a lone repository; the second clears its
 * association group so it stands alone. Each view model owns an OutcomeRunner, whose Compose state
 * records the argument being run and the last outcome. The rendered state reads the runner's
 * launchable on every composition, so buttons and labels follow those two fields. Both dialogs
 * look up storage and information once through describe, title the repository the same way and end
 * with OutcomeRow.
 */
package org.norvolia.app.ui.dialogs.repository.management

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.norvolia.app.core.domain.archives.AssociatedArchive
import org.norvolia.app.core.domain.repositories.RepositoryInformation
import org.norvolia.app.core.domain.storages.KnownStorage
import org.norvolia.app.core.operations.AssociateRepositoryOperation
import org.norvolia.app.core.utils.generics.ExecutionOutcome
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogDismissButton
import org.norvolia.app.ui.components.feature.errors.AutomaticErrorMessage
import org.norvolia.app.ui.dialogs.AbstractDialog
import org.norvolia.app.ui.domain.wiring.ApplicationServices
import org.norvolia.app.ui.domain.wiring.localApplicationServices
import org.norvolia.app.ui.utils.Launchable
import org.norvolia.app.ui.utils.collectLoadableFlow
import org.norvolia.utils.loading.Loadable

/**
 * The storage and title of the repository at uri, as the registry has them.
 */
private fun ApplicationServices.describe(uri: RepositoryURI): Pair<KnownStorage, RepositoryInformation> {
    // Throws NoSuchElementException when the registry holds no repository with this uri, so
    // callers must pass one already registered; the registry value is read once, at call time.
    val record = registryStore.registry.value.repositories.first { it.uri == uri }
    // The storage is found through the record's own storageUri, while the information is fetched
    // by the repository uri itself.
    return storageService.getKnownStorage(record.storageUri) to repositoryService.getInformation(uri)
}

/**
 * The repository's name and its storage's, as both dialogs title them.
 */
private fun title(
    information: RepositoryInformation,
    storage: KnownStorage,
) = "${information.displayName ?: information.title} (${storage.displayName ?: storage.uri})"

/**
 * Runs one action at a time and keeps how the last one ended.
 */
internal class OutcomeRunner<A>(
    private val scope: CoroutineScope,
    private val action: suspend (A) -> ExecutionOutcome,
) {
    /**
     * The argument of the action now running, or null when idle; being Compose state, setting it
     * recomposes whatever read it.
     */
    var running by mutableStateOf<A?>(null)
    /**
     * Only launch below sets this, so after a run ends it keeps the last outcome until the next
     * run replaces it.
     */
    var outcome by mutableStateOf<ExecutionOutcome?>(null)

    /**
     * A getter, so each read builds a fresh Launchable that snapshots isRunning and outcome at
     * that moment. running is set before the coroutine is launched, so a button keyed on isRunning
     * turns off on the next composition, before the action has returned.
     */
    val launchable get() =
        Launchable<A>(
            launch = { argument ->
                running = argument
                scope.launch {
                    // The action runs in the scope given to the runner, and its returned outcome
                    // replaces the previous one before running is cleared.
                    outcome = action(argument)
                    running = null
                }
            },
            isRunning = running != null,
            outcome = outcome,
        )
}

/**
 * Shows the last outcome, an error message on failure or "Done." on success, then the dismiss
 * button, labelled Close only after a success and Cancel otherwise.
 */
@Composable
private fun OutcomeRow(
    outcome: ExecutionOutcome?,
    close: () -> Unit,
) {
    when (outcome) {
        is ExecutionOutcome.Failed -> AutomaticErrorMessage(outcome.exception) {}
        is ExecutionOutcome.Success -> Text("Done.")
        null -> {}
    }
    DialogButtonContainer {
        DialogDismissButton(if (outcome is ExecutionOutcome.Success) "Close" else "Cancel", close)
    }
}

/**
 * storageUri is handed to the view model as the uri of the repository to associate, which describe
 * looks up among the registered repositories.
 */
class AssociateRepositoryDialog(
    private val storageUri: RepositoryURI,
) : AbstractDialog<AssociateRepositoryDialog.VM.State, AssociateRepositoryDialog.VM>() {
    class VM(
        val services: ApplicationServices,
        scope: CoroutineScope,
        val uri: RepositoryURI,
        val close: () -> Unit,
    ) {
        /**
         * One MutableState held by the view model and passed into every State unchanged, so what
         * is written through it is still there on the next composition.
         */
        val cachedPassword = mutableStateOf<String?>(null)
        /**
         * Each launch asks the factory for a new operation bound to the scope and this uri, then
         * executes it against the chosen target and returns its outcome.
         */
        private val runner = OutcomeRunner<AssociateRepositoryOperation.Target>(scope) { target ->
            services.associateRepositoryOperationFactory.create(scope, uri).execute(target)
        }

        class State(
            // Archives this repository can join, and single repositories it can pair with.
            val candidates: List<AssociatedArchive>,
            val running: AssociateRepositoryOperation.Target?,
            val knownStorage: KnownStorage,
            val information: RepositoryInformation,
            val cachedPassword: MutableState<String?>,
            val associate: Launchable<AssociateRepositoryOperation.Target>,
            val close: () -> Unit,
        ) : AbstractDialog.IState

        /**
         * Rebuilt on each composition. Candidates are the loaded archives minus those that already
         * hold this repository, and the list stays empty while archives are loading or failed.
         */
        @Composable
        fun state(): State {
            val archives = services.archiveService.allArchives.collectLoadableFlow()
            // Remembered without keys, so storage and information are read once when the dialog
            // first composes and are not refreshed while it stays open.
            val (storage, information) = remember { services.describe(uri) }
            return State(
                (archives as? Loadable.Loaded)?.value.orEmpty().filter { archive ->
                    archive.repositories.none { it.uri == uri }
                },
                running = runner.running,
                knownStorage = storage,
                information = information,
                cachedPassword = cachedPassword,
                associate = runner.launchable,
                close = close,
            )
        }
    }

    /**
     * remember has no keys, so the view model, with the onClose it holds, stays the one from the
     * first composition.
     */
    @Composable
    override fun rememberViewModel(onClose: () -> Unit): VM {
        val services = localApplicationServices.current
        val scope = rememberCoroutineScope()
        return remember { VM(services, scope, storageUri, onClose) }
    }

    @Composable
    override fun collectState(vm: VM) = vm.state()

    @Composable
    override fun renderDialogCard(state: VM.State) {
        Text("Associate ${title(state.information, state.knownStorage)}")
        if (state.candidates.isEmpty()) {
            Text("No other repository to associate with.")
        }
        // An archive with an associationId is joined as a whole. One without it is paired through
        // its first repository's uri, so such an archive must hold at least one repository or
        // first() throws.
        state.candidates.forEach { archive ->
            val target =
                archive.associationId?.let { AssociateRepositoryOperation.Target.Archive(it) }
                    ?: AssociateRepositoryOperation.Target.UnassociatedRepository(archive.repositories.first().uri)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${archive.displayName}: ${archive.repositories.joinToString { it.storage.displayName }}")
                // Done once it succeeds: another click would move the repository on again.
                TextButton(
                    onClick = { state.associate.launch(target) },
                    enabled = !state.associate.isRunning && state.associate.outcome !is ExecutionOutcome.Success,
                ) {
                    // Only the row whose target equals the one being run shows the busy label;
                    // meanwhile every row's button is disabled by isRunning.
                    Text(if (state.running == target) "Associating..." else "Associate")
                }
            }
        }
        // After a failure the Associate buttons enable again so another target can be tried; after
        // a success they stay off.
        OutcomeRow(state.associate.outcome, state.close)
    }
}

class UnassociateRepositoryDialog(
    private val storageUri: RepositoryURI,
) : AbstractDialog<UnassociateRepositoryDialog.State, UnassociateRepositoryDialog.VM>() {
    class State(
        val knownStorage: KnownStorage,
        val information: RepositoryInformation,
        val unassociate: Launchable<Unit>,
        val close: () -> Unit,
    ) : AbstractDialog.IState

    class VM(
        val services: ApplicationServices,
        scope: CoroutineScope,
        val uri: RepositoryURI,
        val close: () -> Unit,
    ) {
        /**
         * Clears the repository's associationGroupId through updateMetadata; any Exception thrown
         * there becomes a Failed outcome instead of escaping the coroutine.
         */
        internal val runner = OutcomeRunner<Unit>(scope) {
            try {
                services.repositoryService.getRepository(uri).updateMetadata { it.copy(associationGroupId = null) }
                ExecutionOutcome.Success()
            } catch (e: Exception) {
                ExecutionOutcome.Failed(e)
            }
        }
    }

    @Composable
    override fun rememberViewModel(onClose: () -> Unit): VM {
        val services = localApplicationServices.current
        val scope = rememberCoroutineScope()
        return remember { VM(services, scope, storageUri, onClose) }
    }

    @Composable
    override fun collectState(vm: VM): State {
        // Keyed on nothing, so the repository is described once per open dialog, as in the
        // associate dialog.
        val (storage, information) = remember { vm.services.describe(vm.uri) }
        return State(storage, information, vm.runner.launchable, vm.close)
    }

    @Composable
    override fun renderDialogCard(state: State) {
        Text("Unassociate ${title(state.information, state.knownStorage)}?")
        Text("It leaves its archive and becomes an archive of its own.")
        // Unlike Associate, this button stays disabled after any outcome, failure included, so one
        // dialog makes at most one attempt.
        TextButton(
            onClick = { state.unassociate.launch(Unit) },
            enabled = !state.unassociate.isRunning && state.unassociate.outcome == null,
        ) {
            Text("Unassociate")
        }
        OutcomeRow(state.unassociate.outcome, state.close)
    }
}
