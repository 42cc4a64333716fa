/*
 * Template for dialogs: render remembers the view model with onClose, collects state S from it,
 * then draws renderDialogCard(state) in a DialogCard inside a DialogOverlay. That overlay's
 * dismiss request calls the same onClose. Subclasses supply only the three hooks, and IState just
 * marks the allowed state types.
 */
package org.norvolia.app.ui.dialogs

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.domain.wiring.OverlayDialog

/**
 * A dialog split in two: a view model that produces state S, and the card drawn from S alone.
 */
abstract class AbstractDialog<S : AbstractDialog.IState, VM> : OverlayDialog {
    interface IState

    @Composable
    protected abstract fun rememberViewModel(onClose: () -> Unit): VM

    @Composable
    protected abstract fun collectState(vm: VM): S

    @Composable
    abstract fun renderDialogCard(state: S)

    @Composable
    override fun render(onClose: () -> Unit) {
        val state = collectState(rememberViewModel(onClose))
        DialogOverlay(onDismissRequest = onClose) {
            DialogCard { renderDialogCard(state) }
        }
    }
}
