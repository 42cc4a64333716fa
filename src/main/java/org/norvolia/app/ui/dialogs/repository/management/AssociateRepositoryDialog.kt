/*
 * Previews the associate-repository dialog card. It builds the dialog for the demo
 * laptop-documents URI, then passes a hand-made state straight to renderDialogCard. Every value in
 * that state is fixed.
 */
package org.norvolia.app.ui.dialogs.repository.management

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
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
        AssociateRepositoryDialog(
            storageUri = documentsInLaptopSSD.uri,
        ).renderDialogCard(
            AssociateRepositoryDialog.VM.State(
                emptyList(),
                running = null,
                knownStorage =
                    KnownStorage(
                        uri = documentsInLaptopSSD.storage.uri,
                        displayName = null,
                        storageUnitInfos = emptyList(),
                    ),
                information = RepositoryInformation(displayName = null, title = "A Repo"),
                cachedPassword = mutableStateOf(null),
                associate = mockLaunchable(false, null),
                close = {},
            ),
        )
    }
}
