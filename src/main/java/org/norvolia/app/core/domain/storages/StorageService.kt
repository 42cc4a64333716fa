/*
 * Turns the registry into live storages and repositories. The registry flow is paired with a
 * polling flow of connection statuses, one per storage in registry order. Each rebuild creates
 * Storage objects whose repositories flow opens each repository through RepositoryService and maps
 * its metadata to a StorageRepository. allRepositories flattens the repository flows of all
 * storages into one list. rename and mark write single storage records back through RegistryStore.
 */
package org.norvolia.app.core.domain.storages

import java.net.InetSocketAddress
import java.net.Socket
import kotlin.io.path.Path
import kotlin.io.path.name
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import org.norvolia.app.core.domain.repositories.RepositoryService
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.persistence.drivers.filesystem.isMountPoint
import org.norvolia.app.core.persistence.registry.Registry
import org.norvolia.app.core.persistence.registry.RegistryStore
import org.norvolia.app.core.persistence.registry.RepositoryRecord
import org.norvolia.app.core.persistence.registry.StorageRecord
import org.norvolia.utils.coroutines.shareResourceIn
import org.norvolia.utils.loading.Loadable
import org.norvolia.utils.loading.flatMapLatestLoadedData
import org.norvolia.utils.loading.mapToLoadable

class StorageService(
    private val scope: CoroutineScope,
    private val registryStore: RegistryStore,
    private val repositoryService: RepositoryService,
) {
    /**
     * Storages come straight from the registry, rebuilt when it changes or when a storage's
     * connection status does, checked again every few seconds; each one's repositories resolve
     * later, from their metadata.
     */
    val allStoragesPartiallyResolved: Flow<Loadable<List<Storage>>> =
        registryStore.registry
            .flatMapLatest { registry -> connectionStatuses(registry).map { registry to it } }
            .mapToLoadable("Cannot read the storages") { (registry, statuses) ->
                registry.storages.mapIndexed { i, record ->
                    val status = statuses[i]
                    val repositories = registry.repositories.filter { it.storageUri == record.uri }
                    Storage(
                        uri = record.uri,
                        displayName = storageName(record),
                        type = record.type,
                        connectionStatus = status,
                        repositories = repositoriesFlow(record, status, repositories).shareResourceIn(scope),
                    )
                }
            }.shareResourceIn(scope)

    val allRepositories: Flow<Loadable<List<StorageRepository>>> =
        allStoragesPartiallyResolved.flatMapLatestLoadedData { storages ->
            if (storages.isEmpty()) {
                flowOf(emptyList())
            } else {
                combine(storages.map { it.repositories }) { collections -> collections.flatMap { it } }
            }
        }

    suspend fun rename(
        storageUri: String,
        displayName: String,
    ) = updateStorage(storageUri) { it.copy(displayName = displayName.ifBlank { null }) }

    suspend fun mark(
        storageUri: String,
        type: FileSystemStorageType,
    ) = updateStorage(storageUri) { it.copy(type = type) }

    fun getKnownStorage(storageUri: String): KnownStorage {
        // Throws for an unknown storage uri. The location is the only storage unit info reported.
        val record = registryStore.registry.value.storages.first { it.uri == storageUri }
        return KnownStorage(
            uri = record.uri,
            displayName = record.displayName,
            storageUnitInfos = listOf(record.location),
        )
    }

    private suspend fun updateStorage(
        storageUri: String,
        transform: (StorageRecord) -> StorageRecord,
    ) = registryStore.update { registry ->
        registry.copy(storages = registry.storages.map { if (it.uri == storageUri) transform(it) else it })
    }

    private fun connectionStatuses(registry: Registry) =
        flow {
            // The loop runs until its collector is cancelled, which flatMapLatest does whenever
            // the registry changes. distinctUntilChanged keeps unchanged checks from rebuilding
            // the storages.
            while (true) {
                emit(registry.storages.map { connectionStatus(it) })
                delay(STATUS_CHECK_INTERVAL)
            }
        }.distinctUntilChanged().flowOn(Dispatchers.IO)

    private fun connectionStatus(record: StorageRecord) =
        when {
            // A file system storage counts as connected only while something is mounted at its
            // location. Remote services have no type and are probed over the network instead.
            record.type != null && isMountPoint(Path(record.location)) -> Storage.ConnectionStatus.CONNECTED
            record.type != null -> Storage.ConnectionStatus.DISCONNECTED
            reachable(record.location) -> Storage.ConnectionStatus.ONLINE
            else -> Storage.ConnectionStatus.DISCONNECTED
        }

    private fun reachable(address: String) =
        try {
            Socket().use {
                // location is host:port, split at the last colon; for example, host:4000 gives
                // host "host" and port 4000. Any failure, including a port that is not a number or
                // the 2000 ms connect timeout, means unreachable.
                it.connect(
                    InetSocketAddress(address.substringBeforeLast(":"), address.substringAfterLast(":").toInt()),
                    2000,
                )
            }
            true
        } catch (e: Exception) {
            false
        }

    private fun repositoriesFlow(
        storage: StorageRecord,
        status: Storage.ConnectionStatus,
        records: List<RepositoryRecord>,
    ): Flow<Collection<StorageRepository>> {
        if (records.isEmpty()) {
            // Returns early because combine over no flows would never emit.
            return flowOf(emptyList())
        }
        val reference = StorageNamedReference(storage.uri, storageName(storage))
        return combine(
            records.map { record ->
                val repository = repositoryService.getRepository(record.uri)
                // Reopened when the wallet locks or unlocks, for a remote repository.
                repository.needsUnlock
                    .flatMapLatest {
                        // Wrapping the call in flow defers repo() until collection. catch turns a
                        // failed open, such as one with missing credentials, into a Failed value
                        // instead of ending the flow.
                        flow { emitAll(repository.repo().metadataFlow) }.catch { emit(Loadable.Failed(it)) }
                    }.filter { it !is Loadable.Loading }
                    .map { metadata ->
                        StorageRepository(
                            uri = record.uri,
                            displayName = Path(record.path).name.ifEmpty { record.path },
                            storage = reference,
                            storageType = storage.type,
                            associationId = (metadata as? Loadable.Loaded)?.value?.associationGroupId,
                            repositoryState =
                                RepositoryState(
                                    if (metadata is Loadable.Loaded) status else Storage.ConnectionStatus.DISCONNECTED,
                                ),
                            repository = repository,
                        )
                    }
            },
        ) { it.toList() }
    }
}

/**
 * Time between two rounds of connection checks over all storages.
 */
private val STATUS_CHECK_INTERVAL = 3.seconds

/**
 * A name set by the user wins; otherwise the storage's mount point or host:port is shown.
 */
fun storageName(record: StorageRecord) = record.displayName ?: record.location
