/*
 * Supplies zero extra padding for a scrollbar, so layouts reserve none.
 */
package org.norvolia.app.ui.components.designsystem.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal fun viewExtraPaddingForScrollbar(): Dp = 0.dp
