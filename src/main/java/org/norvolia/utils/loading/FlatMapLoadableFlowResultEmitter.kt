/*
 * Sends a state that already has the downstream type to a collector unchanged.
 */
package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

internal class FlatMapLoadableFlowResultEmitter<T, R>
    internal constructor(
        val loadable: Loadable<R>,
    ) {
        suspend fun emitTo(collector: FlowCollector<Loadable<R>>) {
            collector.emit(loadable)
        }
    }
