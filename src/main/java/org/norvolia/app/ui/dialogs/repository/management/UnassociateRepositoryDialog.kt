/*
 * Previews the unassociate-repository dialog card. It builds the dialog for the demo
 * laptop-documents URI and renders its card from a directly built State. That State holds only the
 * storage, repository information, an unassociate action and close.
 */
package org.norvolia.app.ui.dialogs.repository.management

import androidx.compose.runtime.Composable
import org.norvolia.app.core.domain.repositories.RepositoryInformation
import org.norvolia.app.core.domain.storages.KnownStorage
import org.norvolia.app.core.persistence.platform.demo.documentsInLaptopSSD
import org.norvolia.app.ui.components.designsystem.dialog.DialogPreviewColumn
import org.norvolia.app.ui.utils.mockLaunchable
import org.jetbrains.compose.ui.tooling.preview.Preview

@Composable
@Preview
private fun Preview() {
    DialogPreviewColumn {
        UnassociateRepositoryDialog(
            storageUri = documentsInLaptopSSD.uri,
        ).renderDialogCard(
            UnassociateRepositoryDialog.State(
                knownStorage =
                    KnownStorage(
                        uri = documentsInLaptopSSD.storage.uri,
                        displayName = null,
                        storageUnitInfos = emptyList(),
                    ),
                information = RepositoryInformation(displayName = null, title = "A Repo"),
                unassociate = mockLaunchable(false, null),
                close = {},
            ),
        )
    }
}
