/*
 * Renders the add-repository dialog contents twice in a column for the stages before preparation
 * has finished. The first rendering has nothing picked and no operation at all. The second has a
 * picked path whose preparation is still Preparing. Permission is granted in both, and every
 * callback is a no-op.
 */
package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation

internal val AddFileSystemRepositoryDialogPreparingPreview: @Composable (ColumnScope.() -> Unit) =
    @Composable {
        // Starting state: the pick result, the preparation and the add operation are all null.
        AddRepositoryDialogContents(
            null,
            platformPermissionGranted = PlatformSpecificPermissionFulfilment.IsFine,
            pickResult = null,
            onPick = {},
            allowInitialize = false,
            onAllowInitializeChange = {},
            currentRepositoryPreparationOperation = null,
            null,
            currentRepositoryAddOperation = null,
            onClose = {},
        )

        // Unlike ReadyForAdd or ReadyForInit, Preparing takes no onConfirmed callback or storage
        // marking, and no add operation exists yet.
        AddRepositoryDialogContents(
            null,
            platformPermissionGranted = PlatformSpecificPermissionFulfilment.IsFine,
            pickResult = PickResult.Success("/home/you/Archive/PersonalStuff"),
            onPick = {},
            allowInitialize = false,
            onAllowInitializeChange = {},
            currentRepositoryPreparationOperation = AddFileSystemRepositoryOperation.PreparationStatus.Preparing,
            null,
            currentRepositoryAddOperation = null,
            onClose = {},
        )
    }
