/*
 * Shared corner shape for section cards, and the end padding kept beside scrollbars.
 */
package org.norvolia.app.ui.components.designsystem.layout.views

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

val sectionCardShape = RoundedCornerShape(8.dp)

val scrollbarPadding = PaddingValues(end = 4.dp)
