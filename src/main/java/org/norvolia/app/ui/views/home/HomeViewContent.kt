/*
 * Draws the home screen from a HomeViewState in three sections: archives with a repository on a
 * local storage, all other archives, and storages. Each section renders one of the state's three
 * Loadable lists on its own, so one list can still be loading or failed while the others show.
 * Local archive cards add procedure buttons aimed at the local repository. Storage cards offer a
 * menu whose actions go through the storage operation launchers taken from composition locals.
 */
package org.norvolia.app.ui.views.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.icons.TablerIcons
import compose.icons.tablericons.DotsVertical
import org.norvolia.app.core.domain.archives.AssociatedArchive
import org.norvolia.app.core.domain.storages.StorageRepository
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.ui.components.designsystem.elements.ConnectionStatusTag
import org.norvolia.app.ui.components.designsystem.layout.views.ViewScrollableContainer
import org.norvolia.app.ui.components.designsystem.sections.EmptySectionCard
import org.norvolia.app.ui.components.designsystem.sections.SectionBlock
import org.norvolia.app.ui.components.designsystem.sections.SectionCard
import org.norvolia.app.ui.components.designsystem.sections.SectionCardActionsRowText
import org.norvolia.app.ui.components.designsystem.sections.SectionCardBottomList
import org.norvolia.app.ui.components.designsystem.sections.SectionCardButton
import org.norvolia.app.ui.components.designsystem.sections.SectionCardTitle
import org.norvolia.app.ui.components.designsystem.sections.SectionCardTitleIconButton
import org.norvolia.app.ui.components.designsystem.sections.sectionCardItem
import org.norvolia.app.ui.components.feature.ArchiveDropdownIconLaunched
import org.norvolia.app.ui.components.feature.InArchiveRepositoryDropdownIconLaunched
import org.norvolia.app.ui.components.feature.LoadableGuard
import org.norvolia.app.ui.dialogs.storages.RenameStorageDialogViewModelInput
import org.norvolia.app.ui.domain.wiring.LocalArchiveOperationLaunchers
import org.norvolia.app.ui.domain.wiring.localStorageOperationsLaunchers
import org.norvolia.app.ui.views.home.components.HomeStoragesList

/**
 * Each SectionBlock reads a separate Loadable from the state, so a failure in one list does not
 * hide the others.
 */
@Composable
fun homeViewContent(state: HomeViewState) {
    ViewScrollableContainer {
        SectionBlock("Archives on this machine", highlighted = true) {
            LoadableGuard(state.localArchives) { archives ->
                if (archives.isEmpty()) {
                    EmptySectionCard("No archive has a repository on a local storage yet.")
                }
                archives.forEach { LocalArchiveCard(it) }
            }
        }
        SectionBlock("Other archives") {
            LoadableGuard(state.otherArchives) { archives ->
                if (archives.isEmpty()) {
                    EmptySectionCard("No other archives.")
                }
                // canAddTo is null here, so no repository row offers adding, and the empty lambda
                // adds no action buttons.
                archives.forEach { archive ->
                    ArchiveCard(archive.archive, archive.displayName, canAddTo = null) {}
                }
            }
        }
        SectionBlock("Storages") {
            // Both calls read the same storages Loadable: the list component gets the whole
            // Loadable, and the guard draws one StorageCard per loaded storage.
            HomeStoragesList(state.storages)
            LoadableGuard(state.storages) { storages -> storages.forEach { StorageCard(it) } }
        }
    }
}

@Composable
private fun LocalArchiveCard(item: HomeLocalArchive) {
    // Launchers come from the composition, so this card works only under a provider of
    // LocalArchiveOperationLaunchers.
    val launchers = LocalArchiveOperationLaunchers.current
    // All four actions target this one local repository URI, which was chosen in HomeViewModel as
    // the archive's first repository on a LOCAL storage.
    val uri = item.localRepository.uri
    val actions =
        listOf(
            HomeViewAction("Push") { launchers.openPushRepo(uri) },
            HomeViewAction("Add & push") { launchers.openAddAndPush(uri) },
            HomeViewAction("Upload") { launchers.openUploadToRepo(uri) },
            HomeViewAction("Download") { launchers.openDownloadFromRepo(uri) },
        )
    ArchiveCard(item.archive, item.archive.displayName, canAddTo = item.localRepository) {
        FlowRow(
            modifier = Modifier.sectionCardItem().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every button gets the same running flag, which is true when any repository of the
            // archive is busy in a sync or add-and-push procedure.
            actions.forEach { SectionCardButton(onClick = it.onTrigger, text = it.title, running = item.running) }
        }
    }
}

/**
 * Shared card body for both archive sections. Callers pass their own action slot, and optionally
 * the repository that files can be added to.
 */
@Composable
private fun ArchiveCard(
    archive: AssociatedArchive,
    displayName: String,
    canAddTo: StorageRepository?,
    actions: @Composable ColumnScope.() -> Unit,
) {
    // An archive counts as associated only when it has an association id, and the dropdowns get
    // this flag.
    val isAssociated = archive.associationId != null
    // With canAddTo null the title dropdown uses the first repository, so in that case the archive
    // must have at least one, or first() throws.
    val main = canAddTo ?: archive.repositories.first()
    SectionCard(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        SectionCardTitle(loading = false, text = displayName) {
            ArchiveDropdownIconLaunched(main.uri, isAssociated)
        }
        actions()
        // One row per repository of the archive, showing its name, its storage's name and its
        // connection state.
        SectionCardBottomList(archive.repositories) { repository ->
            Row(modifier = Modifier.sectionCardItem(), verticalAlignment = Alignment.CenterVertically) {
                SectionCardActionsRowText(
                    "${repository.displayName} on ${repository.storage.displayName}",
                    Modifier.weight(1f),
                )
                ConnectionStatusTag(repository.repositoryState.connectionState)
                // canAdd is true only on the row whose URI equals canAddTo's. With canAddTo null,
                // every row gets false.
                InArchiveRepositoryDropdownIconLaunched(
                    repository.repository,
                    isAssociated,
                    canAdd = repository.uri == canAddTo?.uri,
                )
            }
        }
    }
}

@Composable
private fun StorageCard(storage: HomeViewStorage) {
    // The storage launchers are read once per card and captured by the menu item callbacks below.
    val launchers = localStorageOperationsLaunchers.current
    SectionCard(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        SectionCardTitle(
            loading = false,
            text = storage.displayName,
            content = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null type marks a storage that is not a filesystem storage, shown as
                    // "Service". LOCAL and EXTERNAL map to their own labels.
                    Text(
                        when (storage.type) {
                            FileSystemStorageType.LOCAL -> "Local"
                            FileSystemStorageType.EXTERNAL -> "External"
                            null -> "Service"
                        },
                        fontSize = 12.sp,
                    )
                    ConnectionStatusTag(storage.connectionStatus)
                }
            },
        ) {
            Box(contentAlignment = Alignment.BottomEnd) {
                // The open or closed state is remembered per card, so each storage's menu opens
                // independently.
                var expanded by remember { mutableStateOf(false) }
                SectionCardTitleIconButton(
                    imageVector = TablerIcons.DotsVertical,
                    contentDescription = "Storage menu",
                ) {
                    expanded =
                        !expanded
                }
                // Dismissing the menu by tapping outside closes it the same way the item callbacks
                // do.
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    DropdownMenuItem(
                        text = {
                            Text("Rename...")
                        },
                        onClick = {
                            launchers.openRenameStorage(RenameStorageDialogViewModelInput.StorageLocation(storage.uri))
                            expanded = false
                        },
                    )
                    // Marking as local or external applies only to filesystem storages, that is,
                    // those with a non-null type.
                    if (storage.type != null) {
                        DropdownMenuItem(
                            text = {
                                Text("Mark as local")
                            },
                            onClick = {
                                launchers.openMarkAsLocal(storage.uri)
                                expanded = false
                            },
                        )
                        DropdownMenuItem(
                            text = {
                                Text("Mark as external")
                            },
                            onClick = {
                                launchers.openMarkAsExternal(storage.uri)
                                expanded = false
                            },
                        )
                    }
                }
            }
        }
    }
}
