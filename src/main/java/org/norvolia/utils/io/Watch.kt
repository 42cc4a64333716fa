/*
 * Turns a directory into a flow of watch-event batches and, from that, a flow of filtered file
 * listings. Path.watch checks the path, opens a watch service, registers for create, modify,
 * delete and overflow events, and emits each batch. The service is closed when collection ends or
 * is cancelled. listFilesFlow relists the directory at start and after changes.
 */
package org.norvolia.utils.io

import java.io.File
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchEvent
import java.nio.file.Watchable
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.withContext

fun Path.watch(ioDispatcher: CoroutineDispatcher = Dispatchers.IO): Flow<Pair<Watchable, List<WatchEvent<*>>>> =
    flow {
        if (!exists()) {
            throw RuntimeException("Directory $this doesn't exist")
        }

        if (!isDirectory()) {
            throw RuntimeException("File $this is not directory")
        }

        // Opening a watch service can block, so it runs on the IO dispatcher.
        val service = withContext(ioDispatcher) {
            fileSystem.newWatchService()
        }
        try {
            register(
                service,
                StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_MODIFY,
                StandardWatchEventKinds.OVERFLOW,
                StandardWatchEventKinds.ENTRY_DELETE,
            )

            emitAll(service.eventFlow())
        } finally {
            // NonCancellable lets close still run after the collector is cancelled.
            withContext(NonCancellable) {
                service.close()
            }
        }
    }.flowOn(ioDispatcher)

/**
 * Each event batch, plus one marker at start, only triggers a fresh listing. Its text is
 * discarded. If listFiles returns null, the result is an empty list.
 */
fun Path.listFilesFlow(
    rateLimit: Duration = 100.milliseconds,
    repeatDelay: Duration = 250.milliseconds,
    predicate: (it: File) -> Boolean,
) = watch()
    .map { "Change event" }
    .onStart<String> { emit("Get on start") }
    .debounceAndRepeatAfterDelay(rateLimit, repeatDelay)
    .map { toFile().listFiles()?.filter(predicate) ?: emptyList() }
    .flowOn(Dispatchers.IO)

// Emits each debounced value right away, then once more after repeatDelay, passed through mapDelayed.
@FlowPreview
fun <T> Flow<T>.debounceAndRepeatAfterDelay(
    rateLimit: Duration = 100.milliseconds,
    repeatDelay: Duration = 250.milliseconds,
    mapDelayed: (T) -> T = { it },
): Flow<T> {
    // transformLatest cancels a pending repeat when a newer debounced value arrives. With 100 ms
    // and 250 ms, a lone event at 0 emits at 100 and again at 350.
    return debounce(rateLimit).transformLatest { value ->
        emit(value)
        delay(repeatDelay)
        emit(mapDelayed(value))
    }
}
