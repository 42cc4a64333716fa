/*
 * Renders the add-repository dialog contents twice, stacked in a column. Both renderings use a
 * granted permission, a fixed picked path and a preparation that is already ReadyForAdd with an
 * ALRIGHT storage marking. The first shows the add under way and the second shows it finished.
 * Every callback is an empty lambda, so nothing here reacts to input.
 */
package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation

/**
 * Typed as a lambda with a ColumnScope receiver, so it can only be invoked inside a ColumnScope,
 * where the two renderings are laid out vertically.
 */
internal val AddFileSystemRepositoryDialogAddingPreview: @Composable (ColumnScope.() -> Unit) =
    @Composable {
        // In-progress state: the add status is Adding while preparation already reports
        // ReadyForAdd.
        AddRepositoryDialogContents(
            null,
            platformPermissionGranted = PlatformSpecificPermissionFulfilment.IsFine,
            pickResult = PickResult.Success("/home/you/Archive/PersonalStuff"),
            onPick = {},
            allowInitialize = false,
            onAllowInitializeChange = {},
            currentRepositoryPreparationOperation =
                AddFileSystemRepositoryOperation.PreparationStatus.ReadyForAdd(
                    onConfirmed = {},
                    storageMarking = AddFileSystemRepositoryOperation.StorageMarking.ALRIGHT,
                ),
            null,
            currentRepositoryAddOperation = AddFileSystemRepositoryOperation.AddStatus.Adding,
            onClose = {},
        )

        // Same arguments as the call above except that the add status is AddSuccessful, so any
        // visible difference comes from that one field.
        AddRepositoryDialogContents(
            null,
            platformPermissionGranted = PlatformSpecificPermissionFulfilment.IsFine,
            pickResult = PickResult.Success("/home/you/Archive/PersonalStuff"),
            onPick = {},
            allowInitialize = false,
            onAllowInitializeChange = {},
            currentRepositoryPreparationOperation =
                AddFileSystemRepositoryOperation.PreparationStatus.ReadyForAdd(
                    onConfirmed = {},
                    storageMarking = AddFileSystemRepositoryOperation.StorageMarking.ALRIGHT,
                ),
            null,
            currentRepositoryAddOperation = AddFileSystemRepositoryOperation.AddStatus.AddSuccessful,
            onClose = {},
        )
    }
