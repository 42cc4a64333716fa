/*
 * Renders the application version as two small, centered, semi-transparent white lines: a fixed
 * "Version" label above the value from ApplicationMetadata.version.
 */
package org.norvolia.app.ui.components.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.norvolia.app.ui.utils.ApplicationMetadata

/**
 * Takes no parameters, so callers cannot adjust the column's width or padding.
 */
@Composable
fun VersionText() {
    // Centers both lines horizontally, with a 2 dp gap between them and 8 dp above and below the
    // pair.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .width(IntrinsicSize.Max)
                .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Static label. Both texts share a 9 sp size with an 11 sp line height, so each rendered
        // line takes 11 sp.
        Text(
            text = "Version",
            modifier = Modifier.fillMaxWidth().width(1.dp),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 9.sp,
            textAlign = TextAlign.Center,
            lineHeight = 11.sp,
            softWrap = true,
        )

        // Read from ApplicationMetadata on each composition, and long values wrap across lines
        // because softWrap is on.
        Text(
            text = ApplicationMetadata.version,
            modifier = Modifier.fillMaxWidth().width(1.dp),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 9.sp,
            textAlign = TextAlign.Center,
            lineHeight = 11.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
        )
    }
}
