/*
 * Shows a "More" icon button that opens and closes a dropdown of actions for one repository. The
 * menu items depend on the canAdd and isAssociated flags and on the repository's needsUnlock flow.
 * Each item starts its action through launchers taken from the composition, using the repository
 * URI, and then closes the menu.
 */
package org.norvolia.app.ui.components.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import compose.icons.TablerIcons
import compose.icons.tablericons.DotsVertical
import org.norvolia.app.core.domain.repositories.Repository
import org.norvolia.app.ui.components.designsystem.sections.SectionCardBottomListItemIconButton
import org.norvolia.app.ui.components.feature.repository.WithRepositoryOpener
import org.norvolia.app.ui.domain.wiring.LocalArchiveOperationLaunchers

@Composable
fun InArchiveRepositoryDropdownIconLaunched(
    repository: Repository,
    isAssociated: Boolean,
    canAdd: Boolean = false,
) {
    val repoUri = repository.uri
    // Read once from the CompositionLocal during composition; every click lambda below captures
    // this same launcher object.
    val operationLaunchers = LocalArchiveOperationLaunchers.current

    // The Box wraps both the icon button and the DropdownMenu, so the menu opens anchored to the
    // button's area.
    Box(contentAlignment = Alignment.BottomEnd) {
        // remember keeps the open state across recompositions; it starts closed and is local to
        // this call site.
        var isDropdownExpanded by remember { mutableStateOf(false) }

        SectionCardBottomListItemIconButton(
            icon = TablerIcons.DotsVertical,
            contentDescription = "More",
        ) {
            // Toggling rather than setting true means tapping the icon while the menu is open
            // closes it.
            isDropdownExpanded = !isDropdownExpanded
        }

        DropdownMenu(
            expanded = isDropdownExpanded,
            onDismissRequest = { isDropdownExpanded = false },
        ) {
            // The launch item is built inside the WithRepositoryOpener block for repoUri, and its
            // click calls openRepository.
            WithRepositoryOpener(repoUri) {
                DropdownMenuItem(
                    text = { Text("Launch repository") },
                    onClick = {
                        openRepository()
                        isDropdownExpanded = false
                    },
                )
            }

            if (canAdd) {
                DropdownMenuItem(
                    text = { Text("Add files") },
                    onClick = {
                        operationLaunchers.openIndexUpdateOperation(repoUri)

                        isDropdownExpanded = false
                    },
                )
            }

            // collectAsState starts at false, so Unlock stays hidden until the flow emits true,
            // and the menu recomposes when the flow changes.
            if (repository.needsUnlock.collectAsState(false).value) {
                DropdownMenuItem(
                    text = { Text("Unlock") },
                    onClick = {
                        operationLaunchers.unlockRepository(repoUri, null)
                        isDropdownExpanded = false
                    },
                )
            }
            // Exactly one of Unassociate or Associate is shown, chosen by isAssociated.
            if (isAssociated) {
                DropdownMenuItem(
                    text = { Text("Unassociate...") },
                    onClick = {
                        operationLaunchers.openUnassociateRepository(repoUri)

                        isDropdownExpanded = false
                    },
                )
            } else {
                DropdownMenuItem(
                    text = { Text("Associate...") },
                    onClick = {
                        operationLaunchers.openAssociateRepository(repoUri)

                        isDropdownExpanded = false
                    },
                )
            }
            // Forget is shown for every repository, whatever the flags.
            DropdownMenuItem(
                text = { Text("Forget ...") },
                onClick = {
                    operationLaunchers.openForgetRepository(repoUri)

                    isDropdownExpanded = false
                },
            )
        }
    }
}
