/*
 * Shows a desktop dialog that adds a folder as a filesystem repository or initializes it as one.
 * The user picks a folder through a Swing chooser. Every change of that folder or of the Allow
 * initialize box restarts the operation's preparation. Its preparation, init and add statuses are
 * collected as state and passed into AddRepositoryDialogContents, which renders from those values
 * alone. Preparation decides whether the primary button reads Add or Init and whether it is
 * enabled. A storage remark must be confirmed first, and the add or init status shows the result.
 */
package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import javax.swing.JFileChooser
import kotlin.io.path.Path
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.AddStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.InitStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.components.designsystem.dialog.DialogPreviewColumn
import org.norvolia.app.ui.components.feature.dialogs.SimpleActionDialogControlButtons
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localApplicationServices

/**
 * Desktop needs no permission to read a folder the user picked.
 */
sealed interface PlatformSpecificPermissionFulfilment {
    /**
     * This is the only fulfilment, so the permission check in the dialog contents always passes
     * here.
     */
    data object IsFine : PlatformSpecificPermissionFulfilment
}

/**
 * Success is the only result; a cancelled pick is represented by null instead.
 */
sealed interface PickResult {
    data class Success(
        val path: String,
    ) : PickResult
}

class AddFileSystemRepositoryDialog(
    private val type: FileSystemStorageType,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        val services = localApplicationServices.current
        val operation =
            remember {
                // Remembered without keys, so one operation serves the whole dialog, and its
                // status flows drive what the card shows.
                AddFileSystemRepositoryOperation(
                    services.scope,
                    services.registryStore,
                    services.repositoryService,
                    type,
                )
            }
        var pickResult by remember { mutableStateOf<PickResult?>(null) }
        var allowInitialize by remember { mutableStateOf(false) }

        // Keyed on both values, so picking another folder or toggling the box cancels the running
        // effect and prepares again; with no folder picked, nothing happens.
        LaunchedEffect(pickResult, allowInitialize) {
            (pickResult as? PickResult.Success)?.let { operation.prepare(Path(it.path), allowInitialize) }
        }

        DialogOverlay(onDismissRequest = onClose) {
            // A cancelled chooser makes onPick keep the previous pick. The init status is passed
            // positionally as currentRepositoryInitOperation.
            AddRepositoryDialogContents(
                type,
                platformPermissionGranted = PlatformSpecificPermissionFulfilment.IsFine,
                pickResult = pickResult,
                onPick = { pickFolder()?.let { pickResult = it } },
                allowInitialize = allowInitialize,
                onAllowInitializeChange = { allowInitialize = it },
                currentRepositoryPreparationOperation = operation.preparationStatus.collectAsState().value,
                operation.initStatus.collectAsState().value,
                currentRepositoryAddOperation = operation.addStatus.collectAsState().value,
                onClose = onClose,
            )
        }
    }
}

/**
 * Opens a modal, directories-only chooser with no parent window and blocks until it closes; only
 * an approved choice yields a path.
 */
private fun pickFolder(): PickResult? {
    val chooser = JFileChooser().apply { fileSelectionMode = JFileChooser.DIRECTORIES_ONLY }
    val picked = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION
    return if (picked) PickResult.Success(chooser.selectedFile.path) else null
}

@Composable
fun AddRepositoryDialogContents(
    storageType: FileSystemStorageType?,
    platformPermissionGranted: PlatformSpecificPermissionFulfilment,
    pickResult: PickResult?,
    onPick: () -> Unit,
    allowInitialize: Boolean,
    onAllowInitializeChange: (Boolean) -> Unit,
    currentRepositoryPreparationOperation: PreparationStatus?,
    currentRepositoryInitOperation: InitStatus?,
    currentRepositoryAddOperation: AddStatus?,
    onClose: () -> Unit,
) {
    val preparationStatus = currentRepositoryPreparationOperation
    val addStatus = currentRepositoryAddOperation
    val initStatus = currentRepositoryInitOperation
    // Only the two ready states carry a storage marking; any other status leaves it null, which
    // keeps the primary button off.
    val storageMarkMatch =
        when (preparationStatus) {
            is PreparationStatus.ReadyForAdd -> preparationStatus.storageMarking
            is PreparationStatus.ReadyForInit -> preparationStatus.storageMarking
            else -> null
        }
    // Keyed on preparationStatus, so each new preparation result drops the earlier confirmation
    // back to null, meaning unanswered.
    var markConfirmed by remember(preparationStatus) { mutableStateOf<Boolean?>(null) }

    DialogCard {
        Text(
            when (storageType) {
                FileSystemStorageType.LOCAL -> "Add local filesystem repository"
                FileSystemStorageType.EXTERNAL -> "Add external filesystem repository"
                null -> "Add filesystem repository"
            },
        )
        // Always true with the single fulfilment case, so the picker row is always shown.
        if (platformPermissionGranted == PlatformSpecificPermissionFulfilment.IsFine) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = onPick) { Text("Pick folder") }
                Text((pickResult as? PickResult.Success)?.path ?: "No folder picked")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = allowInitialize, onCheckedChange = onAllowInitializeChange)
            Text("Allow initialize")
        }
        when (preparationStatus) {
            null -> {}
            PreparationStatus.Preparing -> Text("Checking the folder...")
            is PreparationStatus.PreparationNoContinue -> Text(preparationStatus.reason)
            is PreparationStatus.ReadyForAdd -> Text("The folder is a repository and can be added.")
            is PreparationStatus.ReadyForInit -> Text("The folder will be initialized as a new repository.")
        }
        // The confirmation checkbox appears only when the marking is a remark; a null marking
        // hides it.
        if (storageMarkMatch?.isRemark == true) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = markConfirmed == true, onCheckedChange = { markConfirmed = it })
                // The current marking is named as the opposite of the chosen type: adding as LOCAL
                // reads "Its storage is marked external: mark it local".
                val marked = if (storageType == FileSystemStorageType.LOCAL) "external" else "local"
                Text("Its storage is marked $marked: mark it ${storageType?.name?.lowercase()}")
            }
        }
        // addStatus is checked first, so an add status hides any init status; with neither,
        // nothing is shown.
        when (val status = addStatus ?: initStatus) {
            AddStatus.Adding, InitStatus.Initializing -> Text("Working...")
            AddStatus.AddSuccessful -> Text("Repository added.")
            InitStatus.InitSuccessful -> Text("Repository initialized and added.")
            is AddStatus.AddFailed -> Text("Failed: ${status.throwable.message}")
            is InitStatus.InitFailed -> Text("Failed: ${status.throwable.message}")
            else -> {}
        }
        DialogButtonContainer {
            // While nothing can continue, "Add" stays disabled and does nothing.
            val (primaryActionLabel, actionButtonEnabled, onPrimaryActionCalled) =
                when (val status = preparationStatus) {
                    // With no folder yet, preparation still running or a reason not to continue,
                    // the button reads Add and is disabled.
                    null, is PreparationStatus.PreparationNoContinue, PreparationStatus.Preparing ->
                        Triple("Add", false, {})

                    // Enabled only when no add is running and the storage marking is either a
                    // plain match or the remark was confirmed.
                    is PreparationStatus.ReadyForAdd -> {
                        // Example: a remark marking with markConfirmed null gives false, and
                        // ticking the box makes it true as long as addStatus is still null.
                        val enabled =
                            addStatus == null &&
                                ((storageMarkMatch != null && !storageMarkMatch.isRemark) || markConfirmed == true)
                        // markConfirmed is passed as it stands, so it is null when no remark was
                        // asked about.
                        Triple("Add", enabled, { status.startAddExecution(markConfirmed) })
                    }

                    // Same rule as adding, but a running init disables the button.
                    is PreparationStatus.ReadyForInit -> {
                        val enabled =
                            initStatus == null &&
                                ((storageMarkMatch != null && !storageMarkMatch.isRemark) || markConfirmed == true)
                        // markConfirmed is passed the same way as for adding.
                        Triple("Init", enabled, { status.startInit(markConfirmed) })
                    }
                }
            // canLaunch carries the enabled flag from the when above.
            SimpleActionDialogControlButtons(
                primaryActionLabel,
                onPrimaryActionCalled,
                onClose,
                canLaunch = actionButtonEnabled,
            )
        }
    }
}

/**
 * Stacks three preview groups of the dialog contents in one column for design-time viewing.
 */
@Composable
@Preview
private fun Preview() {
    DialogPreviewColumn {
        AddFileSystemRepositoryDialogPreparingPreview()
        AddFileSystemRepositoryDialogReadyPreview()
        AddFileSystemRepositoryDialogAddingPreview()
    }
}
