/*
 * Forwards one inner value of flatMapLatestLoadedData that has already been wrapped as Loaded to
 * the downstream collector.
 */
package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

internal class FlatMapLatestLoadedDataResultEmitter<T, R>
    internal constructor(
        val loadable: Loadable<R>,
    ) {
        /**
         * Only the R type is used; T matches the caller's upstream type.
         */
        suspend fun emitTo(collector: FlowCollector<Loadable<R>>) {
            // Emits a state already typed for the downstream collector, unchanged.
            collector.emit(loadable)
        }
    }
