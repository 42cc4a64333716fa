/*
 * For each Job from the receiver, runs a fresh producer flow as a child of that Job and forwards
 * its values until the next Job arrives.
 */
package org.norvolia.utils.coroutines

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

fun <T> Flow<Job?>.flowScopedToThisJob(flowProducer: () -> Flow<T>) =
    this
        .transformLatest { job ->
            if (job == null) return@transformLatest

            // A rendezvous channel, so the producer suspends until each value is taken downstream.
            val channel = Channel<T>()

            val collectionJob =
                CoroutineScope(coroutineContext + job)
                    .launch {
                        flowProducer().collect(channel::send)
                    }
            try {
                emitAll(channel)
            } finally {
                collectionJob.cancel()
            }
        }
