/*
 * Wraps content in a Box whose height never shrinks: the tallest measured height is remembered and
 * reapplied as a minimum.
 */
package org.norvolia.app.ui.components.base.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import kotlin.math.max

@Composable
fun HeightKeepingBox(content: @Composable BoxScope.() -> Unit) {
    // Stored in pixels; it starts at 0, so no floor applies before the first measurement.
    var height by remember { mutableStateOf(0) }

    val density = LocalDensity.current

    Box(
        modifier =
            Modifier
                .onSizeChanged { height = max(it.height, height) }
                .heightIn(min = with(density) { height.toDp() }),
    ) {
        content()
    }
}
