/*
 * Value types that StorageService builds from the registry. A Storage carries its connection
 * status and a flow of its repositories. Each StorageRepository carries a reference to its
 * storage, its association id and its state.
 */
package org.norvolia.app.core.domain.storages

import kotlinx.coroutines.flow.Flow
import org.norvolia.app.core.domain.repositories.Repository
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.utils.identifiers.RepositoryURI

class Storage(
    val uri: String,
    val displayName: String,
    // Null for a remote service.
    val type: FileSystemStorageType?,
    val connectionStatus: ConnectionStatus,
    val repositories: Flow<Collection<StorageRepository>>,
) {
    enum class ConnectionStatus {
        ONLINE,
        CONNECTED,
        DISCONNECTED,
        ;

        /**
         * ONLINE means a reachable remote service and CONNECTED means a mounted file system; both
         * count as available.
         */
        val isAvailable get() = this != DISCONNECTED
    }
}

data class StorageRepository(
    val uri: RepositoryURI,
    val displayName: String,
    val storage: StorageNamedReference,
    val storageType: FileSystemStorageType?,
    val associationId: String?,
    val repositoryState: RepositoryState,
    val repository: Repository,
)

data class RepositoryState(
    val connectionState: Storage.ConnectionStatus,
)

data class StorageNamedReference(
    val uri: String,
    val displayName: String,
)

data class KnownStorage(
    val uri: String,
    val displayName: String?,
    val storageUnitInfos: List<String>,
)
