package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

/**
 * Lets a plain collector of T receive Loadable states, unwrapping each Loaded value.
 */
class WaitLoadedValueCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Only loaded values are passed on; loading and failed states are dropped.
        if (value is Loadable.Loaded<*>) {
            collector.emit(value.value as T)
        }
    }
}
