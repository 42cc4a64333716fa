package org.norvolia.app.ui.components.designsystem.dialog

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * Platform default width is turned off, so the dialog's own layout sets its width.
 */
actual fun dialogProperties() =
    DialogProperties(
        usePlatformDefaultWidth = false,
        decorFitsSystemWindows = true,
    )

actual fun dialogBottomPaddingHack(): Dp = 60.dp
