/*
 * Models a value that is loading, loaded or failed, with flow operators that transform only the
 * loaded data. Loading and Failed carry no value and are typed Loadable<Nothing>, so the same
 * objects pass through any mapping unchanged. The map, wrap and wait operators hand each upstream
 * item to a collector class, while flatMapLatestLoadedData switches to a new inner flow on each
 * upstream item.
 */
package org.norvolia.utils.loading

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

/**
 * The out variance lets Loading and Failed stand for a Loadable of any type.
 */
sealed interface Loadable<out T> {
    data object Loading : Loadable<Nothing>

    data class Loaded<out T>(
        val value: T,
    ) : Loadable<T>

    data class Failed(
        val throwable: Throwable,
    ) : Loadable<Nothing>
}

/**
 * Only a Loaded value is transformed; Failed is returned as the same object and keeps its
 * throwable.
 */
suspend fun <T, R> Loadable<T>.smapLoadedData(function: suspend (T) -> R): Loadable<R> =
    when (this) {
        is Loadable.Loaded -> Loadable.Loaded(function(value))
        is Loadable.Loading -> Loadable.Loading
        is Loadable.Failed -> this
    }

/**
 * The collector receives both the downstream collector and the function, and runs once per
 * upstream item.
 */
fun <T, R> Flow<Loadable<T>>.mapLoadedData(function: suspend (T) -> R): Flow<Loadable<R>> =
    flow { collect(MapLoadedDataCollector(this, function)) }

/**
 * Loading first, then each value transformed; a failure ends the flow as Failed with message.
 */
@Suppress("UNCHECKED_CAST")
fun <T, R> Flow<T>.mapToLoadable(
    message: String,
    transform: suspend (T) -> R,
): Flow<Loadable<R>> =
    MapToLoadableFlow(this, transform)
        .onStart { (this as FlowCollector<Any?>).emitLoading() }
        .catch { (this as FlowCollector<Any?>).emitMappedFailure(message, it) }

/**
 * Each upstream item goes through a collector that wraps it as a Loadable of the same type.
 */
fun <T> Flow<T>.asLoadable(): Flow<Loadable<T>> = flow { collect(MappedLoadableCollector<T, T>(this)) }

/**
 * transformLatest cancels the inner flow when the upstream emits again. For example, a new Loaded
 * list stops collection of the flow built from the previous list. Each inner value is emitted as
 * Loaded, and a Loading or Failed upstream is forwarded as it is.
 */
fun <T, R> Flow<Loadable<T>>.flatMapLatestLoadedData(transform: (T) -> Flow<R>): Flow<Loadable<R>> =
    transformLatest { loadable ->
        if (loadable is Loadable.Loaded) {
            transform(loadable.value).collect {
                FlatMapLatestLoadedDataResultEmitter<T, R>(Loadable.Loaded(it)).emitTo(this)
            }
        } else {
            FlatMapLatestLoadedDataUpstreamEmitter<T, R>(loadable).emitTo(this)
        }
    }

/**
 * Emits plain values; the collector decides what happens to the Loading and Failed states.
 */
fun <T> Flow<Loadable<T>>.waitLoadedValue(): Flow<T> = flow { collect(WaitLoadedValueCollector(this)) }
