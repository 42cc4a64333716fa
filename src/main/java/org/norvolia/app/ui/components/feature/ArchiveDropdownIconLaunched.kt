/*
 * Shows a vertical-dots icon button that opens a dropdown of actions for one repository. Each menu
 * item passes repositoryURI to a launcher from LocalArchiveOperationLaunchers and then closes the
 * menu. The menu shows Unassociate when isAssociated is true and Associate otherwise, and always
 * shows Forget repository. Whether the menu is open is kept only in remembered composition state.
 */
package org.norvolia.app.ui.components.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import compose.icons.TablerIcons
import compose.icons.tablericons.DotsVertical
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.components.designsystem.sections.SectionCardTitleIconButton
import org.norvolia.app.ui.domain.wiring.LocalArchiveOperationLaunchers

@Composable
public fun ArchiveDropdownIconLaunched(
    repositoryURI: RepositoryURI,
    isAssociated: Boolean,
) {
    val operationsLaunchers = LocalArchiveOperationLaunchers.current

    // Holding the button and the menu in one Box makes the dropdown position itself against the
    // button's area.
    Box(contentAlignment = Alignment.BottomEnd) {
        // The menu starts closed, and this flag resets if the composable leaves the composition.
        var isDropdownExpanded by remember { mutableStateOf(false) }
        SectionCardTitleIconButton(imageVector = TablerIcons.DotsVertical) {
            // The flag is flipped rather than set, so tapping the icon while the menu is open
            // closes it.
            isDropdownExpanded = !isDropdownExpanded
        }
        DropdownMenu(
            expanded = isDropdownExpanded,
            onDismissRequest = { isDropdownExpanded = false },
        ) {
            if (isAssociated) {
                DropdownMenuItem(
                    text = { Text("Unassociate") },
                    onClick = {
                        operationsLaunchers.openUnassociateRepository(repositoryURI)
                        isDropdownExpanded = false
                    },
                )
            } else {
                DropdownMenuItem(
                    text = { Text("Associate") },
                    onClick = {
                        operationsLaunchers.openAssociateRepository(repositoryURI)
                        isDropdownExpanded = false
                    },
                )
            }

            DropdownMenuItem(
                text = { Text("Forget repository") },
                onClick = {
                    operationsLaunchers.openForgetRepository(repositoryURI)
                    isDropdownExpanded = false
                },
            )
        }
    }
}
