/*
 * Holds the horizontal inset that sectionCardItem applies to both sides of a section card row.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.ui.unit.dp

val sectionCardHorizontalPadding = 10.dp
