/*
 * Holds back a shrinking list until 200 ms after the previous emission; transformLatest cancels
 * that wait when a newer list arrives, so only the latest list emits.
 */
package org.norvolia.utils.flows

import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest

// Holds back a list that got smaller until 200 ms have passed since the previous emission.
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Flow<List<T>>.delayReductions(): Flow<List<T>> =
    flow {
        var nextEmit: Instant? = null
        var lastSize = 0

        transformLatest { items ->

            nextEmit?.let {
                // Sizes compare against the last emitted list: 5 items then 3 after 50 ms waits
                // 150 ms; the first list never waits.
                if (lastSize > items.size) {
                    val waitFor = Duration.between(Instant.now(), it)
                    if (waitFor.toMillis() > 0) {
                        delay(waitFor.toMillis())
                    }
                }
            }

            emit(items)

            nextEmit = Instant.now().plusMillis(200)
            lastSize = items.size
        }.collect(::emit)
    }
