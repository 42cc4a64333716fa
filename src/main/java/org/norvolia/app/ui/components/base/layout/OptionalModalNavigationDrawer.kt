/*
 * Wraps a Material 3 modal navigation drawer that can be turned on or off. One drawer state,
 * starting closed, is kept across recompositions and is passed to content only while enabled, so
 * content can open the drawer only then. Swipe gestures are off, so the drawer opens only through
 * that state, and each navigation item gets a callback that closes it.
 */
package org.norvolia.app.ui.components.base.layout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OptionalModalNavigationDrawer(
    enabled: Boolean,
    navigationItems: @Composable ColumnScope.(onClick: () -> Unit) -> Unit,
    content: @Composable (DrawerState?) -> Unit,
) {
    // Needed because close() suspends and the click callback runs outside composition.
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    // Close the drawer whenever it gets disabled
    LaunchedEffect(enabled) {
        if (!enabled) {
            // Launching in the remembered scope lets the close keep running even if a later change
            // of enabled cancels this effect.
            scope.launch {
                drawerState.close()
            }
        }
    }

    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet(
                windowInsets =
                    WindowInsets.safeDrawing
                        .only(WindowInsetsSides.Vertical + WindowInsetsSides.Start),
            ) {
                // Keyed on scope and drawerState so items get the same lambda across
                // recompositions; it only closes the drawer.
                val onClickAndClose: () -> Unit =
                    remember(scope, drawerState) {
                        {
                            scope.launch {
                                drawerState.close()
                            }
                        }
                    }

                navigationItems(onClickAndClose)
            }
        },
        drawerState = drawerState,
        gesturesEnabled = false,
        content = {
            content(
                if (enabled) {
                    drawerState
                } else {
                    // Null signals content that no drawer is available.
                    null
                },
            )
        },
    )
}
