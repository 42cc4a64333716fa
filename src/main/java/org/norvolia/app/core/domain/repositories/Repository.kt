package org.norvolia.app.core.domain.repositories

import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.Path
import kotlin.io.path.name
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.norvolia.app.core.persistence.credentials.CredentialsInProtectedDataStore
import org.norvolia.files.repo.remote.grpc.BasicAuthCredentials
import org.norvolia.files.repo.remote.grpc.Options
import org.norvolia.files.repo.remote.grpc.RemoteGrpcRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.persistence.drivers.filesystem.fileSystemStorageUri
import org.norvolia.app.core.persistence.drivers.filesystem.mountPointOf
import org.norvolia.app.core.persistence.registry.RegistryStore
import org.norvolia.app.core.persistence.registry.RepositoryRecord
import org.norvolia.app.core.persistence.registry.StorageRecord
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.files.repo.Repo
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.files.repo.files.FilesRepo

/**
 * A registered repository; its Repo is opened on first use and then kept.
 */
class Repository(
    val uri: RepositoryURI,
    val needsUnlock: Flow<Boolean>,
    private val open: suspend () -> Repo,
) {
    /**
     * Makes concurrent first calls of repo() open the Repo only once, because the open lambda runs
     * while the lock is held.
     */
    private val mutex = Mutex()
    /**
     * Set only by repo(). It stays null if the repository was never used, and forget reads it to
     * decide what to close.
     */
    internal var opened: Repo? = null
        private set

    suspend fun repo(): Repo = mutex.withLock { opened ?: open().also { opened = it } }

    suspend fun updateMetadata(transform: (RepositoryMetadata) -> RepositoryMetadata) = repo().updateMetadata(transform)
}

data class RepositoryInformation(
    val displayName: String?,
    val title: String,
)

const val REMOTE_SCHEME = "norvolia://"

fun remoteRepositoryUri(
    address: String,
    name: String,
) = RepositoryURI("$REMOTE_SCHEME$address/$name")

class RepositoryService(
    private val registryStore: RegistryStore,
    private val credentialsStore: CredentialsInProtectedDataStore,
) {
    // Holds one Repository per uri for the life of the service, so every caller shares the same
    // opened Repo; only forget removes an entry.
    private val repositories = ConcurrentHashMap<RepositoryURI, Repository>()

    /**
     * Resolves lazily: an unknown uri fails on first use of the repository, not here.
     */
    fun getRepository(uri: RepositoryURI): Repository =
        repositories.getOrPut(uri) {
            // A remote repository needs its credentials from the wallet.
            val remote = uri.uri.startsWith(REMOTE_SCHEME)
            Repository(
                uri,
                needsUnlock = if (remote) credentialsStore.credentialsFlow(uri).map { it == null } else flowOf(false),
            ) {
                // The registry is read when the repository is opened, not when it is created, so a
                // record added after getRepository is still found.
                val registry = registryStore.registry.value
                val record =
                    registry.repositories.firstOrNull { it.uri == uri }
                        ?: throw NoSuchElementException("Unknown repository $uri")
                if (remote) {
                    val storage = registry.storages.first { it.uri == record.storageUri }
                    val credentials =
                        credentialsStore.credentialsFlow(uri).first()
                            ?: throw IllegalStateException("Unlock the wallet and the repository first")
                    RemoteGrpcRepository(
                        storage.location,
                        record.path,
                        Options(BasicAuthCredentials(credentials.username, credentials.password), storage.insecure),
                    )
                } else {
                    FilesRepo(Path(record.path))
                }
            }
        }

    fun getInformation(uri: RepositoryURI): RepositoryInformation {
        // Throws NoSuchElementException for an unregistered uri. The title is the path's last
        // segment, or the whole path when that segment is empty, as it is for a root folder.
        val record = registryStore.registry.value.repositories.first { it.uri == uri }
        return RepositoryInformation(displayName = null, title = Path(record.path).name.ifEmpty { record.path })
    }

    /**
     * Registers a repository folder, and marks its storage as type; the root is kept normalized,
     * so that any spelling of it names the same record.
     */
    suspend fun addFileSystemRepository(
        root: Path,
        type: FileSystemStorageType,
    ) {
        val folder = root.toAbsolutePath().normalize()
        val mountPoint = mountPointOf(folder)
        val storageUri = fileSystemStorageUri(mountPoint)
        val uri = RepositoryURI(folder.toUri().toString())
        registryStore.update { registry ->
            registry.copy(
                storages =
                    registry.storages.withStorage(storageUri, { it.copy(type = type) }) {
                        StorageRecord(uri = storageUri, type = type, location = mountPoint.toString())
                    },
                repositories =
                    registry.repositories.filter { it.uri != uri } +
                        RepositoryRecord(uri, storageUri, folder.toString()),
            )
        }
    }

    /**
     * Registers a repository of the remote service at address, and the service as its storage.
     */
    suspend fun addRemoteRepository(
        address: String,
        name: String,
        username: String,
        insecure: Boolean,
    ): RepositoryURI {
        val storageUri = "$REMOTE_SCHEME$address"
        val uri = remoteRepositoryUri(address, name)
        registryStore.update { registry ->
            registry.copy(
                storages =
                    registry.storages.withStorage(storageUri, { it }) {
                        StorageRecord(uri = storageUri, location = address, username = username, insecure = insecure)
                    },
                repositories = registry.repositories.filter { it.uri != uri } + RepositoryRecord(uri, storageUri, name),
            )
        }
        return uri
    }

    /**
     * Only the registry forgets it; the repository's files stay where they are.
     */
    suspend fun forget(uri: RepositoryURI) {
        // Only the repository record is removed; its storage record stays, even if no repositories
        // are left on it.
        registryStore.update { registry ->
            registry.copy(repositories = registry.repositories.filter { it.uri != uri })
        }
        (repositories.remove(uri)?.opened as? AutoCloseable)?.close()
    }
}

/**
 * The storage uri's record changed in place, so storages and their archives keep their order; or
 * a new one appended.
 */
private fun List<StorageRecord>.withStorage(
    uri: String,
    change: (StorageRecord) -> StorageRecord,
    create: () -> StorageRecord,
) = if (any { it.uri == uri }) map { if (it.uri == uri) change(it) else it } else this + create()
