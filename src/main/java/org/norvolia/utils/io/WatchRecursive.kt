/*
 * Watches a directory tree and emits batches of file events as a cold Flow. Each collection opens
 * its own WatchService, registers the root and every subdirectory under it, then polls the service
 * and emits each signalled key's events. Before events pass downstream, newly created directories
 * are registered so their contents are watched too. An OVERFLOW re-registers the subtree under the
 * signalled directory. The service is closed when collection ends, whether by completion, error or
 * cancellation.
 */
package org.norvolia.utils.io

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchEvent
import java.nio.file.WatchService
import java.nio.file.Watchable
import kotlin.io.walk
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

fun Path.watchRecursively(
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    pollDispatcher: CoroutineDispatcher = Dispatchers.IO,
    log: Boolean = false,
): Flow<List<CustomWatchEvent>> =
    flow {
        // Because the service is opened inside the flow builder, each collector gets a separate
        // service, and the blocking open runs on ioDispatcher.
        val service =
            withContext(ioDispatcher) {
                fileSystem.newWatchService()
            }

        try {
            // The whole existing tree is registered before the first poll, so every current
            // subdirectory is already watched when events start.
            registerRecursively(this@watchRecursively, ioDispatcher, log, service)

            emitAll(
                service
                    .eventFlow(pollDispatcher)
                    .onEach { (watchable, events) ->
                        if (watchable !is Path) {
                            println("ERROR: Watchable isn't Path: $watchable")
                            return@onEach
                        }

                        events.forEach {
                            when (it.kind()) {
                                StandardWatchEventKinds.ENTRY_CREATE -> {
                                    // context() holds the entry name relative to the signalled
                                    // directory, so a/b plus a new entry c resolves to a/b/c.
                                    val child = watchable.resolve(it.context() as Path)

                                    if (Files.isDirectory(child)) {
                                        if (log) {
                                            println("File watch: ENTRY_CREATE for directory: $child: adding to watch")
                                        }

                                        registerPath(child, ioDispatcher, log, service)
                                    }
                                }

                                StandardWatchEventKinds.OVERFLOW -> {
                                    if (log) {
                                        println("File watch: OVERFLOW for $watchable, re-adding recursively")
                                    }

                                    // OVERFLOW means events were dropped, so registering the
                                    // subtree again picks up any directories whose creation was
                                    // missed.
                                    registerRecursively(watchable, ioDispatcher, log, service)
                                }
                            }
                        }
                    }.mapToCustomWatchEvents(),
            )
        } finally {
            // NonCancellable lets close still run after the collector was cancelled.
            withContext(NonCancellable) {
                service.close()
            }
        }
    }

fun WatchService.eventFlow(pollDispatcher: CoroutineDispatcher = Dispatchers.IO): Flow<Pair<Watchable, List<WatchEvent<*>>>> =
    flow {
        while (currentCoroutineContext().isActive) {
            // take blocks until a key is signalled, and runInterruptible turns cancellation into a
            // thread interrupt so the loop can stop.
            val key = runInterruptible { take() }
            if (key != null) {
                emit(key.watchable() to key.pollEvents())

                // Without reset the key is never queued again, and its directory would go silent.
                key.reset()
            }
        }
    }.flowOn(pollDispatcher)

private suspend fun registerPath(
    path: Path,
    dispatcher: CoroutineDispatcher,
    log: Boolean,
    service: WatchService,
) {
    withContext(dispatcher) {
        // A key covers only this one directory and not its subdirectories, which is why the
        // callers walk the tree.
        path.register(
            service,
            StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_MODIFY,
            StandardWatchEventKinds.OVERFLOW,
            StandardWatchEventKinds.ENTRY_DELETE,
        )
    }

    if (log) {
        println("File watch: registered: $path")
    }
}

private suspend fun registerRecursively(
    path: Path,
    dispatcher: CoroutineDispatcher,
    log: Boolean,
    service: WatchService,
) {
    registerPath(path, dispatcher, log, service)

    val file = path.toFile()

    // walk visits the whole tree under path, and only directories are registered because watch
    // keys attach to directories.
    file.walk().forEach {
        if (it.isDirectory) {
            registerPath(it.toPath(), dispatcher, log, service)
        }
    }
}
