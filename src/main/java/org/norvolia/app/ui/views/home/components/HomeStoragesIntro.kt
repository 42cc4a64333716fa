/*
 * Shows a full-width card that invites the user to add external storages, which hold a copy of
 * their data. The card gives two buttons that pass the work to archive operation launchers taken
 * from a composition local. The filesystem button opens the add flow with the EXTERNAL storage
 * type, and the other button opens the remote repository flow. The card keeps no state, and each
 * click only calls a launcher.
 */
package org.norvolia.app.ui.views.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.ui.components.designsystem.sections.SectionCard
import org.norvolia.app.ui.domain.wiring.LocalArchiveOperationLaunchers

@Composable
fun HomeStoragesIntro() {
    // Read once here in composable scope, because CompositionLocal.current can only be read during
    // composition and not inside the onClick lambdas, which capture this value.
    val launchers = LocalArchiveOperationLaunchers.current

    SectionCard(Modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "2. add external storages",
                modifier = Modifier.padding(bottom = 4.dp),
                style = MaterialTheme.typography.titleMedium,
            )

            Text(
                text = "External storages will contain a copy of your data.",
                color = Color.DarkGray,
                fontSize = 14.sp,
            )

            Text(
                text = "These can be external drives, hosted servers (services), or self-hosted NAS server,...",
                color = Color.DarkGray,
                fontSize = 14.sp,
            )

            // Column spacing adds 8dp on each side of this spacer, so the gap between the last
            // text and the buttons is 8 + 16 + 8 = 32dp.
            Spacer(Modifier.height(16.dp))

            // On narrow widths the buttons wrap onto separate rows, 12dp apart, instead of
            // overflowing.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                FilledTonalButton(
                    onClick = {
                        launchers.openAddFileSystemRepository(FileSystemStorageType.EXTERNAL)
                    },
                    modifier = Modifier.defaultMinSize(minWidth = 120.dp),
                ) {
                    Text("Add filesystem")
                }

                // Both buttons share a 120dp minimum width, so they keep similar sizes despite
                // their different label lengths.
                TextButton(
                    onClick = {
                        launchers.openAddRemoteRepository()
                    },
                    modifier = Modifier.defaultMinSize(minWidth = 120.dp),
                ) {
                    Text("Norvolia service")
                }
            }
        }
    }
}
