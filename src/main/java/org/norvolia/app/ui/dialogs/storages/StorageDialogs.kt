/*
 * Dialogs to rename a storage and to mark one as local or external. Rename has two modes chosen by
 * a sealed input. For a storage still being set up in a wizard, it only writes the typed name into
 * the wizard's state. For an existing storage, it calls the storage service and closes afterwards.
 * Each dialog pairs an OverlayDialog class, which wraps a composable of the same name in an
 * overlay with a DialogState built from onClose, with that composable. The two mark dialogs share
 * one private body and differ only in the storage type they pass.
 */
package org.norvolia.app.ui.dialogs.storages

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.components.designsystem.dialog.DialogState
import org.norvolia.app.ui.components.feature.dialogs.SimpleActionDialogControlButtons
import org.norvolia.app.ui.domain.wiring.OverlayDialog
import org.norvolia.app.ui.domain.wiring.localStorageService

/**
 * New is the only value, so every StorageAddWizardState describes a storage being created.
 */
enum class WizardOperation {
    New,
}

/**
 * A storage being set up; the name it will get can be set before it exists.
 */
class StorageAddWizardState(
    val operation: WizardOperation,
    val status: String,
) {
    /**
     * This is Compose state, so any composable reading it recomposes when the rename dialog writes
     * a name. Null means no name has been chosen yet.
     */
    var displayName by mutableStateOf<String?>(null)
}

/**
 * The interface is sealed, so the when in the rename action must handle both cases and the
 * compiler flags any new one.
 */
sealed interface RenameStorageDialogViewModelInput {
    data class WizardStep(
        val wizard: StorageAddWizardState,
    ) : RenameStorageDialogViewModelInput

    data class StorageLocation(
        val storageUri: String,
    ) : RenameStorageDialogViewModelInput
}

class RenameStorageDialog(
    private val argument: RenameStorageDialogViewModelInput,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        DialogOverlay(onDismissRequest = onClose) { RenameStorageDialog(argument, DialogState(onClose)) }
    }
}

@Composable
fun RenameStorageDialog(
    argument: RenameStorageDialogViewModelInput,
    state: DialogState,
) {
    val storageService = localStorageService.current
    val scope = rememberCoroutineScope()
    // The field starts from the wizard's chosen name. It starts empty for an existing storage and
    // for a wizard with no name yet, because the null falls back to "".
    var name by remember {
        mutableStateOf((argument as? RenameStorageDialogViewModelInput.WizardStep)?.wizard?.displayName ?: "")
    }
    DialogCard {
        Text("Rename storage")
        if (argument is RenameStorageDialogViewModelInput.WizardStep) {
            Text(argument.wizard.status)
        }
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Name") }, singleLine = true)
        DialogButtonContainer {
            SimpleActionDialogControlButtons(
                "Rename",
                onLaunch = {
                    when (argument) {
                        is RenameStorageDialogViewModelInput.WizardStep -> {
                            // In wizard mode nothing is saved through the service. The name is
                            // kept in the wizard state and the dialog closes at once, even when
                            // the name is blank.
                            argument.wizard.displayName = name
                            state.close()
                        }

                        is RenameStorageDialogViewModelInput.StorageLocation ->
                            scope.launch {
                                // Closing waits for rename to return, so the dialog stays open
                                // while the service works.
                                storageService.rename(argument.storageUri, name)
                                state.close()
                            }
                    }
                },
                onClose = state.close,
            )
        }
    }
}

class MarkAsLocalDialog(
    private val storageUri: String,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        DialogOverlay(onDismissRequest = onClose) { MarkAsLocalDialog(storageUri, DialogState(onClose)) }
    }
}

@Composable
fun MarkAsLocalDialog(
    argument: String,
    state: DialogState,
) = MarkStorageDialog(argument, state, FileSystemStorageType.LOCAL)

class MarkAsExternalDialog(
    private val storageUri: String,
) : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        DialogOverlay(onDismissRequest = onClose) { MarkAsExternalDialog(storageUri, DialogState(onClose)) }
    }
}

@Composable
fun MarkAsExternalDialog(
    argument: String,
    state: DialogState,
) = MarkStorageDialog(argument, state, FileSystemStorageType.EXTERNAL)

@Composable
private fun MarkStorageDialog(
    storageUri: String,
    state: DialogState,
    type: FileSystemStorageType,
) {
    val storageService = localStorageService.current
    val scope = rememberCoroutineScope()
    DialogCard {
        // The enum constant's name is lowercased for display. For example, LOCAL gives "Mark
        // storage <uri> as local?".
        Text("Mark storage $storageUri as ${type.name.lowercase()}?")
        // Only LOCAL gets the local wording; every other type gets the external one.
        Text(
            if (type == FileSystemStorageType.LOCAL) {
                "Archives with a repository on it count as this machine's."
            } else {
                "Its repositories hold copies of archives kept elsewhere."
            },
        )
        DialogButtonContainer {
            SimpleActionDialogControlButtons(
                "Mark",
                onLaunch = {
                    scope.launch {
                        storageService.mark(storageUri, type)
                        state.close()
                    }
                },
                onClose = state.close,
            )
        }
    }
}
