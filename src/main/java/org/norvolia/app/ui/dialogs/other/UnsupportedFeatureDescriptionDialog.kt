/*
 * A generic not-supported dialog. UnsupportedFeatureDialog fills the view model with the name This
 * feature and the host's onClose. The composable of the same name draws the card, for example This
 * feature is not supported yet., with a single Close button. The object
 * UnsupportedFeatureDescriptionDialog only groups the VM class.
 */
package org.norvolia.app.ui.dialogs.other

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer
import org.norvolia.app.ui.components.designsystem.dialog.DialogCard
import org.norvolia.app.ui.components.designsystem.dialog.DialogDismissButton
import org.norvolia.app.ui.components.designsystem.dialog.DialogOverlay
import org.norvolia.app.ui.domain.wiring.OverlayDialog

class UnsupportedFeatureDialog : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        DialogOverlay(onDismissRequest = onClose) {
            // Dismissing the overlay and pressing Close both call the same onClose.
            UnsupportedFeatureDescriptionDialog(UnsupportedFeatureDescriptionDialog.VM("This feature", onClose))
        }
    }
}

object UnsupportedFeatureDescriptionDialog {
    class VM(
        val name: String,
        val onClose: () -> Unit,
    )
}

@Composable
fun UnsupportedFeatureDescriptionDialog(vm: UnsupportedFeatureDescriptionDialog.VM) {
    DialogCard {
        Text("${vm.name} is not supported yet.")
        DialogButtonContainer {
            DialogDismissButton("Close", vm.onClose)
        }
    }
}
