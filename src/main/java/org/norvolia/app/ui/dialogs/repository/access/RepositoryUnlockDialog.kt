/*
 * Previews the repository unlock dialog inside the shared preview column, with fixed sample state
 * and no working callbacks.
 */
package org.norvolia.app.ui.dialogs.repository.access

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.designsystem.dialog.DialogPreviewColumn
import org.jetbrains.compose.ui.tooling.preview.Preview

@Composable
@Preview
private fun Preview() {
    DialogPreviewColumn {
        RepositoryUnlockDialog(
            vm = RepositoryUnlockDialog.VM(
                loading = true,
                onCancel = {},
                errorMessage = null,
                password = "",
                setPassword = {},
                passwordSubmit = {},
            ),
        )
    }
}
