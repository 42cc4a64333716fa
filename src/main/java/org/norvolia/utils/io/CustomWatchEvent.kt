/*
 * Converts each batch of raw file-watch events, paired with the Watchable that produced it, into
 * one list of sealed events. Overflow events become Overflow for the watched root,
 * create/delete/modify events become Change with an absolute-ish path, and other kinds are dropped
 * with a printed warning.
 */
package org.norvolia.utils.io

import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchEvent
import java.nio.file.Watchable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

public sealed class CustomWatchEvent {
    public data class Change(
        val type: WatchEvent.Kind<Path>,
        val path: Path,
    ) : CustomWatchEvent()

    public data class Overflow(
        val root: Path,
    ) : CustomWatchEvent()
}

public fun Flow<Pair<Watchable, List<WatchEvent<*>>>>.mapToCustomWatchEvents(): Flow<List<CustomWatchEvent>> =
    map {
        // A non-Path watchable yields an empty list for that batch instead of failing the flow.
        val root = it.first as? Path

        if (root == null) {
            println("Watchable isn't Path: ${it.first}")

            listOf()
        } else {
            it.second.mapNotNull { event ->
                when {
                    event.kind() == StandardWatchEventKinds.OVERFLOW -> {
                        // An overflow carries no file context, so only the root is recorded.
                        CustomWatchEvent.Overflow(root)
                    }

                    event.kind() == StandardWatchEventKinds.ENTRY_CREATE ||
                        event.kind() == StandardWatchEventKinds.ENTRY_DELETE ||
                        event.kind() == StandardWatchEventKinds.ENTRY_MODIFY -> {
                        // The context of these kinds is a path relative to the watched directory;
                        // resolving it against root turns, for example, "/logs" and "a.txt" into
                        // "/logs/a.txt".
                        @Suppress("UNCHECKED_CAST")
                        CustomWatchEvent.Change(
                            event.kind() as WatchEvent.Kind<Path>,
                            root.resolve(event.context() as Path),
                        )
                    }

                    else -> {
                        // Returning null here lets mapNotNull drop the event, so a batch can
                        // shrink or become empty.
                        println("WARNING: event ${event.kind()} not supported")

                        null
                    }
                }
            }
        }
    }
