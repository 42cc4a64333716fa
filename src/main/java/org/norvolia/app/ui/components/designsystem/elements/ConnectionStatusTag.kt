/*
 * Draws a small rounded tag whose fill colour and label follow a storage connection status, with
 * fixed translucent black text and border.
 */
package org.norvolia.app.ui.components.designsystem.elements

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.norvolia.app.core.domain.storages.Storage

@Composable
fun ConnectionStatusTag(connectionStatus: Storage.ConnectionStatus) {
    // The when is used as an expression, so each status needs its own branch giving an RGB fill
    // paired with its label, which is then destructured.
    val (color, label) =
        when (connectionStatus) {
            Storage.ConnectionStatus.ONLINE -> {
                Color(0xBE, 0xEB, 0xE1) to "Online"
            }

            Storage.ConnectionStatus.CONNECTED -> {
                Color(0xF4, 0xD3, 0xA0) to "Connected"
            }

            Storage.ConnectionStatus.DISCONNECTED -> {
                Color(0xDD, 0xE8, 0xDD) to "Disconnected"
            }
        }

    // With Int arguments the channels run 0 to 255, so alpha 11 gives an outline of black at about
    // 4% opacity.
    val stroke = BorderStroke(width = 1.dp, color = Color(red = 0, green = 0, blue = 0, alpha = 11))

    Surface(
        shape = RoundedCornerShape(4.dp),
        color = color,
        border = stroke,
    ) {
        // Line height equals font size, and alpha 150 of 255 makes the text black at about 59%
        // opacity.
        Text(
            text = label,
            modifier =
                Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 2.dp,
                ),
            color = Color(0, 0, 0, alpha = 150),
            fontSize = 11.sp,
            lineHeight = 11.sp,
        )
    }
}
