/*
 * Turns one file path into a cold flow of batches of watch events for that file alone. Each
 * collection opens its own watch service, registers the parent directory, turns polled events into
 * CustomWatchEvent lists, keeps only changes to this exact path plus overflow markers, and drops
 * batches left empty. The service is closed however collection ends.
 */
package org.norvolia.utils.io

import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY
import java.nio.file.StandardWatchEventKinds.OVERFLOW
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

fun Path.watchForSingleFile(
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    pollDispatcher: CoroutineDispatcher = Dispatchers.IO,
): Flow<List<CustomWatchEvent>> =
    flow {
        // Because this runs inside the flow builder, every collector gets a separate service.
        val service =
            withContext(ioDispatcher) {
                fileSystem.newWatchService()
            }
        try {
            withContext(ioDispatcher) {
                // A watch service watches directories, not files, so the parent is registered and
                // events for sibling entries must be filtered out. A bare file name has no parent
                // of its own, hence the absolute path.
                toAbsolutePath().parent.register(
                    service,
                    ENTRY_CREATE,
                    ENTRY_MODIFY,
                    OVERFLOW,
                    ENTRY_DELETE,
                )
            }

            emitAll(
                service
                    .eventFlow(pollDispatcher)
                    .mapToCustomWatchEvents()
                    .map {
                        it.filter {
                            when (it) {
                                is CustomWatchEvent.Change -> {
                                    println(it.path.toAbsolutePath())
                                    // Both sides are made absolute, so a relative receiver such as
                                    // a.txt is compared as a path under the working directory.
                                    it.path.toAbsolutePath() == this@watchForSingleFile.toAbsolutePath()
                                }

                                is CustomWatchEvent.Overflow -> {
                                    // Overflow is kept because the lost events may have touched
                                    // the watched file.
                                    true
                                }
                            }
                        }
                    }.filter { it.isNotEmpty() },
            )
        } finally {
            // NonCancellable keeps the close from being skipped when the collector was cancelled.
            withContext(NonCancellable) {
                service.close()
            }
        }
    }
