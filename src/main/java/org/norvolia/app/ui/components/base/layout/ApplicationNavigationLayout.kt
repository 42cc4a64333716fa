/*
 * Maps a window's width and height size classes to one of four navigation layouts, checking the
 * most constrained case first so every window gets exactly one layout.
 */
package org.norvolia.app.ui.components.base.layout

import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

fun WindowSizeClass.calculateNavigationLocation(): ApplicationNavigationLayout =
    if (widthSizeClass == WindowWidthSizeClass.Compact && heightSizeClass == WindowHeightSizeClass.Compact) {
        ApplicationNavigationLayout.TOP_BAR_AND_DRAWER
    } else if (widthSizeClass == WindowWidthSizeClass.Compact) {
        ApplicationNavigationLayout.TOP_AND_BOTTOM
    } else if (heightSizeClass == WindowHeightSizeClass.Compact) {
        ApplicationNavigationLayout.RAIL_BAR
    } else {
        // medium+
        ApplicationNavigationLayout.TOP_BAR_EMBEDDED_NAVIGATION
    }

enum class ApplicationNavigationLayout {
    TOP_BAR_AND_DRAWER,
    TOP_AND_BOTTOM,
    RAIL_BAR,
    TOP_BAR_EMBEDDED_NAVIGATION,
}
