/*
 * Passes an upstream state to a collector of another result type by an unchecked cast. The cast
 * holds at runtime when the state is Loading or Failed, both typed Loadable<Nothing>.
 */
package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

internal class FlatMapLoadableFlowUpstreamEmitter<T, R>
    internal constructor(
        val loadable: Loadable<T>,
    ) {
        // Re-emits the upstream state unchanged, typed for the downstream collector.
        suspend fun emitTo(collector: FlowCollector<Loadable<R>>) {
            // Erasure makes this cast unchecked, so the same state object is forwarded without
            // conversion.
            collector.emit(loadable as Loadable<R>)
        }
    }
