/*
 * Builds an ArchiveOperationLaunchers in which every slot opens a dialog through the one
 * OverlayDialogRenderer passed in. Eleven slots hand a dialog constructor reference to openFn. The
 * remaining two are lambdas that open an UnsupportedFeatureDialog, so those operations show that
 * dialog instead of a working procedure.
 */
package org.norvolia.app.ui.domain.wiring

import org.norvolia.app.ui.dialogs.other.UnsupportedFeatureDialog
import org.norvolia.app.ui.dialogs.repository.access.RepositoryUnlockDialog
import org.norvolia.app.ui.dialogs.repository.management.AssociateRepositoryDialog
import org.norvolia.app.ui.dialogs.repository.management.UnassociateRepositoryDialog
import org.norvolia.app.ui.dialogs.repository.procedures.addpush.AddAndPushRepoDialog
import org.norvolia.app.ui.dialogs.repository.procedures.indexupdate.IndexUpdateProcedureDialog
import org.norvolia.app.ui.dialogs.repository.procedures.pushrepo.PushRepoDialog
import org.norvolia.app.ui.dialogs.repository.procedures.sync.DownloadFromRepoDialog
import org.norvolia.app.ui.dialogs.repository.procedures.sync.UploadToRepoDialog
import org.norvolia.app.ui.dialogs.repository.registry.AddFileSystemRepositoryDialog
import org.norvolia.app.ui.dialogs.repository.registry.AddRemoteRepositoryDialog
import org.norvolia.app.ui.dialogs.repository.registry.ForgetRepositoryDialog

/**
 * Arguments are positional, so their order must match the ArchiveOperationLaunchers constructor,
 * and reordering them would bind a dialog to the wrong operation. Each of the two lambdas builds a
 * new UnsupportedFeatureDialog on every call rather than reusing one instance.
 */
fun archiveOperationLaunchersAsDialogs(dialogRenderer: OverlayDialogRenderer): ArchiveOperationLaunchers =
    ArchiveOperationLaunchers(
        dialogRenderer.openFn(::AddAndPushRepoDialog),
        dialogRenderer.openFn(::IndexUpdateProcedureDialog),
        dialogRenderer.openFn(::AssociateRepositoryDialog),
        dialogRenderer.openFn(::UnassociateRepositoryDialog),
        dialogRenderer.openFn(::ForgetRepositoryDialog),
        dialogRenderer.openFn(::RepositoryUnlockDialog),
        dialogRenderer.openFn(::PushRepoDialog),
        dialogRenderer.openFn(::AddFileSystemRepositoryDialog),
        dialogRenderer.openFn(::AddRemoteRepositoryDialog),
        { dialogRenderer.openDialog(UnsupportedFeatureDialog()) },
        { dialogRenderer.openDialog(UnsupportedFeatureDialog()) },
        dialogRenderer.openFn(::UploadToRepoDialog),
        dialogRenderer.openFn(::DownloadFromRepoDialog),
    )
