/*
 * Lets any AbstractDialog be previewed by rendering its card for a given state inside
 * DialogPreviewColumn.
 */
package org.norvolia.app.ui.components.designsystem.dialog

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.dialogs.AbstractDialog

@Composable
fun <S : AbstractDialog.IState> AbstractDialog<S, *>.previewWith(state: S) {
    DialogPreviewColumn {
        renderDialogCard(state)
    }
}
