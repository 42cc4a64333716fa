/*
 * Each collect runs the source flow through MapToLoadableCollector, so every source value reaches
 * the collector as a Loaded transform result.
 */
package org.norvolia.utils.loading

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapToLoadableFlow<T, R>(
    private val flow: Flow<T>,
    private val transform: suspend (T) -> R,
) : Flow<Loadable<R>> {
    override suspend fun collect(collector: FlowCollector<Loadable<R>>) {
        flow.collect(MapToLoadableCollector(collector, transform))
    }
}
