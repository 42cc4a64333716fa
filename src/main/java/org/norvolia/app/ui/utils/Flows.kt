package org.norvolia.app.ui.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformWhile

// Passes values through up to and including the first non-null one, then completes.
fun <T : Any?> Flow<T>.stickToFirstNotNull(): Flow<T> =
    transformWhile {
        emit(it)
        // Emits first, so the first non-null value passes through before stopping.
        it == null
    }

/**
 * Upstream changes after the first non-null value never reach this state.
 */
fun <T : Any?> StateFlow<T>.stickToFirstNotNullAsState(scope: CoroutineScope): StateFlow<T> =
    stickToFirstNotNull().stateIn(scope, SharingStarted.Lazily, value)
