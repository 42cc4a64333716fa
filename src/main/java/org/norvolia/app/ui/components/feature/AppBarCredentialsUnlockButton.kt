/*
 * Draws a Material 3 button labelled Unlock that passes each click straight to the caller's
 * handler and holds no state.
 */
package org.norvolia.app.ui.components.feature

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
public fun AppBarCredentialsUnlockButton(onClick: () -> Unit) {
    Button(
        onClick = onClick,
    ) {
        Text("Unlock")
    }
}
