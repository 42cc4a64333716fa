package org.norvolia.app.ui.domain.wiring

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * A dialog that the app shell shows over everything until it closes.
 */
interface OverlayDialog {
    @Composable
    fun render(onClose: () -> Unit)
}

/**
 * Holds the one open dialog; opening another replaces it.
 */
class OverlayDialogRenderer {
    private var dialog by mutableStateOf<OverlayDialog?>(null)

    fun openDialog(dialog: OverlayDialog) {
        this.dialog = dialog
    }

    fun close() {
        dialog = null
    }

    fun <D : OverlayDialog> openFn(create: () -> D): () -> Unit = { openDialog(create()) }

    fun <A, D : OverlayDialog> openFn(create: (A) -> D): (A) -> Unit = { openDialog(create(it)) }

    fun <A, B, D : OverlayDialog> openFn(create: (A, B) -> D): (A, B) -> Unit = { a, b -> openDialog(create(a, b)) }

    @Composable
    fun render() {
        // Keyed on the dialog, so a new dialog starts with fresh remembered state.
        dialog?.let { key(it) { it.render(onClose = ::close) } }
    }
}
