/*
 * Progress display: ProgressRowList stacks rows 8dp apart, and each ProgressRow puts a 12sp label
 * 2dp above a full-width bar.
 */
package org.norvolia.app.ui.components.designsystem.progress

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ProgressRowList(content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
}

@Composable
fun ProgressRow(
    progressGetter: () -> Float,
    text: String,
) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(text = text, fontSize = 12.sp)
        // Progress is passed as a lambda, so the indicator reads the current value itself instead
        // of the row capturing a fixed number.
        LinearProgressIndicator(progress = progressGetter, modifier = Modifier.fillMaxWidth())
    }
}
