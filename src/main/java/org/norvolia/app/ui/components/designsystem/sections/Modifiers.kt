/*
 * Builds the standard row modifier: full width, inset by sectionCardHorizontalPadding at both
 * start and end.
 */
package org.norvolia.app.ui.components.designsystem.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier

fun Modifier.sectionCardItem(): Modifier =
    fillMaxWidth()
        .padding(start = sectionCardHorizontalPadding, end = sectionCardHorizontalPadding)
