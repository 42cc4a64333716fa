/*
 * Passes each incoming Loadable<T> through smapLoadedData with the suspending function and
 * forwards the result to the downstream collector.
 */
package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

public class MapLoadedDataCollector<T, R>(
    private val collector: FlowCollector<Loadable<R>>,
    private val function: suspend (T) -> R,
) : FlowCollector<Loadable<T>> {
    override suspend fun emit(value: Loadable<T>): Unit =
        collector.emit(value.smapLoadedData(function))
}
