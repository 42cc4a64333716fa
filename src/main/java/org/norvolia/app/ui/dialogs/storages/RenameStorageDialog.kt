/*
 * Previews RenameStorageDialog for two input kinds: a wizard step and an existing storage location
 * named by identifier.
 */
package org.norvolia.app.ui.dialogs.storages

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.designsystem.dialog.DialogPreviewColumn

/**
 * Builds a new-storage wizard state carrying a waiting message and wraps it as a WizardStep input.
 */
@Composable
private fun previewWizardStep() =
    DialogPreviewColumn { state ->
        val wizard = StorageAddWizardState(WizardOperation.New, "Waiting for S3 details")

        RenameStorageDialog(
            argument = RenameStorageDialogViewModelInput.WizardStep(wizard),
            state = state,
        )
    }

/**
 * The same dialog, but its input names a storage location by a fixed identifier.
 */
@Composable
private fun previewStorageLocation() =
    DialogPreviewColumn { state ->
        RenameStorageDialog(
            argument = RenameStorageDialogViewModelInput.StorageLocation("local-test-identifier"),
            state = state,
        )
    }
