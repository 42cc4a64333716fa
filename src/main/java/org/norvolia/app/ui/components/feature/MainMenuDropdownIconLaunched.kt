/*
 * Shows a transparent tappable icon that opens a dropdown menu of repository actions. One
 * remembered Boolean drives it: the surface click sets it true, and dismissal or any item click
 * sets it false. Each item calls a launcher from LocalArchiveOperationLaunchers, the two
 * file-system ones with a storage type.
 */
package org.norvolia.app.ui.components.feature

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import compose.icons.TablerIcons
import compose.icons.tablericons.DotsVertical

import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.ui.domain.wiring.LocalArchiveOperationLaunchers

@Composable
fun MainMenuDropdownIconLaunched(modifier: Modifier = Modifier) {
    // Read during composition, and the click lambdas below capture this instance.
    val operationsLaunchers = LocalArchiveOperationLaunchers.current

    // Survives recomposition but starts closed whenever this composable re-enters composition.
    var isDropdownExpanded by remember { mutableStateOf(false) }

    Surface(
        onClick = { isDropdownExpanded = true },
        modifier =
            modifier
                .semantics {
                    // Announces the surface to accessibility services as opening a dropdown list.
                    role = Role.DropdownList
                },
        shape = MaterialTheme.shapes.medium,
        color = Color.Transparent,
        contentColor = Color(200, 210, 240),
    ) {
        Icon(
            TablerIcons.DotsVertical,
            contentDescription = "Main menu",
            modifier =
                Modifier
                    .padding(6.dp)
                    .size(24.dp),
            tint = Color(200, 210, 240),
        )

        // Declared inside the surface content so the popup is positioned relative to the icon.
        DropdownMenu(
            expanded = isDropdownExpanded,
            onDismissRequest = { isDropdownExpanded = false },
        ) {
            // Opens the add flow for local file-system storage, then clears the flag so the menu
            // closes after the choice.
            DropdownMenuItem(
                text = {
                },
                onClick = {
                    operationsLaunchers.openAddFileSystemRepository(FileSystemStorageType.LOCAL)
                    isDropdownExpanded = false
                },
            )
            // Same flow as above but with EXTERNAL storage.
            DropdownMenuItem(
                text = {
                },
                onClick = {
                    operationsLaunchers.openAddFileSystemRepository(FileSystemStorageType.EXTERNAL)
                    isDropdownExpanded = false
                },
            )
            // Remote repositories take no storage type argument.
            DropdownMenuItem(
                text = {
                },
                onClick = {
                    operationsLaunchers.openAddRemoteRepository()
                    isDropdownExpanded = false
                },
            )
        }
    }
}
