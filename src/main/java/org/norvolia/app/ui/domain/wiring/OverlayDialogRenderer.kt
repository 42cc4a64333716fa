/*
 * Keeps a stack of overlay dialogs in snapshot state and draws them all in opening order, so later
 * ones paint over earlier ones. Code holding the renderer opens a dialog directly or through a
 * callback made by openFn. Each dialog removes itself through the onClose it is given.
 */
package org.norvolia.app.ui.domain.wiring

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf

/**
 * A dialog that the app shell shows over everything until it closes.
 */
interface OverlayDialog {
    @Composable
    fun render(onClose: () -> Unit)
}

/**
 * Holds the open dialogs: one opened while another is open shows over it, and closing it shows the
 * one below again as it was.
 */
class OverlayDialogRenderer {
    private val dialogs = mutableStateListOf<OverlayDialog>()

    fun openDialog(dialog: OverlayDialog) {
        // Adding to a snapshot state list triggers recomposition of render, so the dialog appears
        // on the next frame.
        dialogs.add(dialog)
    }

    /**
     * A new dialog is created on every call of the returned callback, not once when openFn runs.
     */
    fun <D : OverlayDialog> openFn(create: () -> D): () -> Unit = { openDialog(create()) }

    fun <A, D : OverlayDialog> openFn(create: (A) -> D): (A) -> Unit = { openDialog(create(it)) }

    fun <A, B, D : OverlayDialog> openFn(create: (A, B) -> D): (A, B) -> Unit = { a, b -> openDialog(create(a, b)) }

    @Composable
    fun render() {
        // Keyed on each dialog, so a new dialog starts with fresh remembered state and the ones
        // below keep theirs.
        dialogs.forEach { dialog -> key(dialog) { dialog.render(onClose = { dialogs.remove(dialog) }) } }
    }
}
