package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.domain.wiring.OverlayDialog

class AddRemoteRepositoryDialog : OverlayDialog {
    @Composable
    override fun render(onClose: () -> Unit) {
        TODO("Wallet and the remote service")
    }
}
