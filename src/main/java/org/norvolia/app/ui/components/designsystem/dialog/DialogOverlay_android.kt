/*
 * Supplies dialog settings that turn off the platform default width, and a fixed 60 dp bottom
 * padding.
 */
package org.norvolia.app.ui.components.designsystem.dialog

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

fun dialogProperties() =
    DialogProperties(
        usePlatformDefaultWidth = false,
    )

fun dialogBottomPaddingHack(): Dp = 60.dp
