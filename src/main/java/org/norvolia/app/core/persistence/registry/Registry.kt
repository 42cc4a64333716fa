/*
 * Defines the persisted registry of storages and repositories, and the store that loads it once
 * and writes it back on every change. RegistryStore reads the file when it is constructed and
 * exposes the current value as a StateFlow. It applies each update under a mutex: the transform
 * runs, the result is written to disk, and only then is it published.
 */
package org.norvolia.app.core.persistence.registry

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.utils.identifiers.RepositoryURI

/**
 * The storages and repositories this program knows, kept as one JSON file in the data folder.
 */
@Serializable
data class Registry(
    val storages: List<StorageRecord> = emptyList(),
    val repositories: List<RepositoryRecord> = emptyList(),
)

@Serializable
data class StorageRecord(
    val uri: String,
    val displayName: String? = null,
    // Null for a remote service.
    val type: FileSystemStorageType? = null,
    // A mount point, or a remote service's host:port.
    val location: String,
    val username: String? = null,
    val insecure: Boolean = false,
)

/**
 * storageUri has to match a StorageRecord's uri; lookups elsewhere use first and throw when it
 * doesn't.
 */
@Serializable
data class RepositoryRecord(
    val uri: RepositoryURI,
    val storageUri: String,
    // A folder, or the repository's name on a remote service.
    val path: String,
)

class RegistryStore(
    private val file: Path,
) {
    private val mutex = Mutex()
    /**
     * Read synchronously at construction; a malformed file throws there, and a missing one starts
     * empty.
     */
    private val state = MutableStateFlow(if (file.exists()) Json.decodeFromString(file.readText()) else Registry())

    val registry: StateFlow<Registry> = state

    suspend fun update(transform: (Registry) -> Registry) {
        mutex.withLock {
            // The transform sees the latest value, and the mutex keeps concurrent updates from
            // losing each other's changes.
            val updated = transform(state.value)
            withContext(Dispatchers.IO) {
                file.parent.createDirectories()
                val temporary = file.resolveSibling("${file.fileName}.tmp")
                temporary.writeText(Json.encodeToString(updated))
                // If writing fails, the exception leaves the published state unchanged.
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            }
            state.value = updated
        }
    }
}
