package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

// Transforms each upstream value and emits the result as a loaded state.
class MapToLoadableCollector<T, R>(
    private val collector: FlowCollector<Loadable<R>>,
    private val transform: suspend (T) -> R,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // If transform throws, nothing is emitted and the exception propagates out of the upstream
        // collect.
        collector.emit(Loadable.Loaded(transform(value)))
    }
}
