/*
 * Renders the add-repository dialog contents twice in a column, once for each status in which
 * preparation has finished and no add operation has started. The two renderings share the same
 * granted permission, picked path, ALRIGHT storage marking and allowInitialize of false. They
 * differ only in whether preparation reports ReadyForAdd or ReadyForInit. All callbacks, including
 * each onConfirmed, are empty lambdas.
 */
package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation

/**
 * Needs a ColumnScope receiver, so the two renderings stack vertically.
 */
internal val AddFileSystemRepositoryDialogReadyPreview: @Composable (ColumnScope.() -> Unit) =
    @Composable {
        // ReadyForAdd variant with the add operation still null.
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
            currentRepositoryAddOperation = null,
            onClose = {},
        )

        // ReadyForInit takes the same onConfirmed and storageMarking arguments as ReadyForAdd, so
        // this call differs from the one above only in the status type.
        AddRepositoryDialogContents(
            null,
            platformPermissionGranted = PlatformSpecificPermissionFulfilment.IsFine,
            pickResult = PickResult.Success("/home/you/Archive/PersonalStuff"),
            onPick = {},
            allowInitialize = false,
            onAllowInitializeChange = {},
            currentRepositoryPreparationOperation =
                AddFileSystemRepositoryOperation.PreparationStatus.ReadyForInit(
                    onConfirmed = {},
                    storageMarking = AddFileSystemRepositoryOperation.StorageMarking.ALRIGHT,
                ),
            null,
            currentRepositoryAddOperation = null,
            onClose = {},
        )
    }
