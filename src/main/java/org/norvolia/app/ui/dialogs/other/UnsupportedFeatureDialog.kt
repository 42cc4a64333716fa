/*
 * Previews the unsupported-feature description dialog inside the shared preview column, using a
 * one-letter text and an empty lambda.
 */
package org.norvolia.app.ui.dialogs.other

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.designsystem.dialog.DialogPreviewColumn
import org.jetbrains.compose.ui.tooling.preview.Preview

@Composable
@Preview
private fun preview() {
    DialogPreviewColumn {
        UnsupportedFeatureDescriptionDialog(UnsupportedFeatureDescriptionDialog.VM("A", {}))
    }
}
