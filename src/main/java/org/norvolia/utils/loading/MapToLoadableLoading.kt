/*
 * Emits the loading state into a collector of Any? values.
 */
package org.norvolia.utils.loading

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Any?>.emitLoading() {
    emit(Loadable.Loading)
}
