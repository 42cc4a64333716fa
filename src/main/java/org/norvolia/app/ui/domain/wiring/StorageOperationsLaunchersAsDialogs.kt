/*
 * Builds the storage operation launchers by wrapping each dialog constructor with the renderer's
 * openFn.
 */
package org.norvolia.app.ui.domain.wiring

import org.norvolia.app.ui.dialogs.storages.MarkAsExternalDialog
import org.norvolia.app.ui.dialogs.storages.MarkAsLocalDialog
import org.norvolia.app.ui.dialogs.storages.RenameStorageDialog

/**
 * Passed positionally in the order rename, mark as local, then mark as external.
 */
fun storageOperationsLaunchersAsDialogs(dialogRenderer: OverlayDialogRenderer) =
    StorageOperationsLaunchers(
        dialogRenderer.openFn(::RenameStorageDialog),
        dialogRenderer.openFn(::MarkAsLocalDialog),
        dialogRenderer.openFn(::MarkAsExternalDialog),
    )
