package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

// Wraps each upstream value as a loaded state without transforming it.
class MappedLoadableCollector<S, T>(
    private val collector: FlowCollector<Loadable<T>>,
) : FlowCollector<S> {
    override suspend fun emit(value: S) {
        // Erasure makes this cast unchecked; the value is wrapped as is.
        collector.emit(Loadable.Loaded(value as T))
    }
}
