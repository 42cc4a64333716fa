/*
 * Shares one upstream collection among subscribers, replaying its newest value.
 */
package org.norvolia.utils.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.shareIn

fun <T> Flow<T>.sharedResourceInGlobalScope() =
    this
        .conflate()
        .shareIn(GlobalScope, SharingStarted.WhileSubscribed(100), replay = 1)

/**
 * Same sharing, but in a caller-owned scope whose cancellation ends it.
 */
fun <T> Flow<T>.shareResourceIn(
    scope: CoroutineScope,
    started: SharingStarted = SharingStarted.WhileSubscribed(100),
) = this
    .conflate()
    .shareIn(scope, started, replay = 1)
