/*
 * Emits a failed state wrapping the throwable in a RuntimeException.
 */
package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Any?>.emitMappedFailure(
    message: String,
    e: Throwable,
) {
    emit(
        Loadable.Failed(
            RuntimeException(
                "$message: ${e.message ?: e.toString()}",
                e,
            ),
        ),
    )
}
