/*
 * Checks small pure rules: which navigation layout each window size class picks, how pathDiff
 * marks the changed segments of a moved path, and the singular and plural forms of a file count.
 */
package org.norvolia

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.test.Test
import kotlin.test.assertEquals
import org.norvolia.app.ui.components.base.layout.ApplicationNavigationLayout
import org.norvolia.app.ui.components.base.layout.calculateNavigationLocation
import org.norvolia.util.strings.pathDiff
import org.norvolia.utils.filesAutoPlural

class RulesTest {
    /**
     * Widths and heights go through Material 3 size classes: 400 dp is compact in both directions,
     * 900 dp is expanded in width and, at 900, also expanded in height.
     */
    private fun layoutFor(
        width: Int,
        height: Int,
    ) = WindowSizeClass.calculateFromSize(DpSize(width.dp, height.dp)).calculateNavigationLocation()

    @Test
    fun navigationLayoutFollowsWindowSize() {
        assertEquals(ApplicationNavigationLayout.TOP_BAR_AND_DRAWER, layoutFor(400, 400))
        assertEquals(ApplicationNavigationLayout.TOP_AND_BOTTOM, layoutFor(400, 900))
        assertEquals(ApplicationNavigationLayout.RAIL_BAR, layoutFor(900, 400))
        assertEquals(ApplicationNavigationLayout.TOP_BAR_EMBEDDED_NAVIGATION, layoutFor(900, 900))
    }

    @Test
    fun pathDiffMarksOnlyTheChangedParts() {
        // Only the differing segment is wrapped in braces, and shared leading and trailing
        // segments stay outside; with nothing shared, the whole paths are joined by an arrow.
        assertEquals("a/{b -> c}/x/f", pathDiff("a/b/x/f", "a/c/x/f") { it })
        assertEquals("a/{f -> g}", pathDiff("a/f", "a/g") { it })
        assertEquals("f -> g", pathDiff("f", "g") { it })
    }

    @Test
    fun filesAutoPluralIsSingularOnlyForOne() {
        // The count form takes a number and a word before "file"; the list form counts the list,
        // so an empty list gives "0 files".
        assertEquals("1 new file", filesAutoPlural(1, "new "))
        assertEquals("0 files", filesAutoPlural(emptyList<String>()))
        assertEquals("2 files", filesAutoPlural(listOf("a", "b")))
    }
}
