/*
 * Shows MarkAsLocalDialog in a preview column, fed a fixed identifier string and the state the
 * column's lambda receives.
 */
package org.norvolia.app.ui.dialogs.storages

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.designsystem.dialog.DialogPreviewColumn

@Composable
private fun preview() =
    DialogPreviewColumn { state ->
        MarkAsLocalDialog(
            argument = "local-test-identifier",
            state = state,
        )
    }
