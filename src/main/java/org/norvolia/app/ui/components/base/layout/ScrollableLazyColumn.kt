/*
 * Hosts a LazyColumn inside an outer Box and passes the caller's LazyListScope builder straight
 * through, so items are composed lazily. The outer modifier goes on the Box, columnModifier goes
 * on the list, and the list state defaults to one remembered at the call site.
 */
package org.norvolia.app.ui.components.base.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// contentPadding is accepted but not applied to the layout.
@Composable
fun ScrollableLazyColumn(
    modifier: Modifier = Modifier,
    columnModifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(end = 4.dp),
    content: LazyListScope.() -> Unit,
) {
    Box(modifier = modifier) {
        LazyColumn(
            modifier =
                columnModifier
                    .fillMaxWidth(),
            state = state,
            content = content,
        )
    }
}
