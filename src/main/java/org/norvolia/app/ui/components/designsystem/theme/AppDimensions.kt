/*
 * Theme constants: the default spacing values, published through LocalAppDimens, and the app's
 * fixed colors in CColors.
 */
package org.norvolia.app.ui.components.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Both spacings default to 16dp; the scrollbar padding default is computed by
 * viewExtraPaddingForScrollbar() whenever an instance is built with defaults.
 */
data class AppDimensions(
    val viewPadding: Dp = 16.dp,
    val viewItemSpacing: Dp = 16.dp,
    val viewExtraPaddingForScrollbar: Dp = viewExtraPaddingForScrollbar(),
)

val LocalAppDimens = staticCompositionLocalOf { AppDimensions() }

object CColors {
    /**
     * The navigation bar and the rail share one color.
     */
    val navigationBarColor = Color(0x1F, 0x2A, 0x44)
    val navigationRailColor = Color(0x1F, 0x2A, 0x44)
    val appBarColor = Color(0x2B, 0x3A, 0x5C)
    val cardsGridBackground = Color(0xEE, 0xF0, 0xF4)
    val cardBG = Color.White
    val cardOtherReposBG = Color(0xF5, 0xF6, 0xF9)
    val sectionTitleHighlighted = Color(0x2B, 0x5C, 0xC4)
    val errorText = Color(0xB0, 0x20, 0x20)
}
