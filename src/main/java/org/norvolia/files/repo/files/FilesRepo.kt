/*
 * Stores a repository in a plain folder. Files sit under archiveRoot, and index.json and
 * metadata.json live in the hidden METADATA_FOLDER. The index goes through IndexStore, which
 * serializes rewrites and publishes each new index in a StateFlow. statusFlow rebuilds a
 * filesystem watch from that StateFlow whenever the index changes. Metadata is read straight from
 * disk; updates are serialized by metadataMutex and announced through metadataVersion, which
 * metadataFlow merges with file-watch events. Both files are replaced through a temporary sibling
 * file and an atomic move, so readers see either the old or the new content in full.
 */
package org.norvolia.files.repo.files

import java.io.FileNotFoundException
import java.io.InputStream
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.fileSize
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.norvolia.files.exceptions.DestinationExists
import org.norvolia.files.operations.StatusOperation
import org.norvolia.files.repo.ArchiveFileInfo
import org.norvolia.files.repo.Repo
import org.norvolia.files.repo.RepoIndex
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.utils.io.watchForSingleFile
import org.norvolia.utils.io.watchRecursively
import org.norvolia.utils.loading.Loadable

/**
 * A repository folder: the files themselves, and the index and metadata in its hidden folder.
 */
class FilesRepo(
    val archiveRoot: Path,
    private val throttle: Duration? = null,
) : Repo {
    val metadataPath: Path = archiveRoot.resolve(METADATA_FOLDER).resolve("metadata.json")
    val inProgressHandler = InProgressHandler()
    /**
     * IndexStore reads index.json while it is being built, so a missing or unreadable index shows
     * up as Failed in indexFlow rather than as a thrown error.
     */
    val indexStore = IndexStore(archiveRoot.resolve(METADATA_FOLDER).resolve("index.json"), FileSizeLookup(this))

    /**
     * Serializes updateMetadata's read, transform and write, so two concurrent updates cannot each
     * build on the same old metadata.
     */
    private val metadataMutex = Mutex()

    // Bumped on each local update; a StateFlow replays it to every new collector, so an update
    // racing with the start of a collection is still seen.
    private val metadataVersion = MutableStateFlow(0)

    override val indexFlow: StateFlow<Loadable<RepoIndex>> = indexStore.state

    /**
     * Reads the file every call instead of using indexFlow's cached value.
     */
    override suspend fun index(): RepoIndex = withContext(Dispatchers.IO) { indexStore.read() }

    override suspend fun getMetadata(): RepositoryMetadata =
        withContext(Dispatchers.IO) {
            // A repository without metadata.json reads as default metadata instead of failing.
            if (metadataPath.exists()) {
                Json.decodeFromString<RepositoryMetadata>(metadataPath.readText())
            } else {
                RepositoryMetadata()
            }
        }

    /**
     * The flow is built as a Loadable of a nullable value and cast to the non-null type at the
     * end.
     */
    @Suppress("UNCHECKED_CAST")
    override val metadataFlow: Flow<Loadable<RepositoryMetadata>> =
        flow<Loadable<RepositoryMetadata?>> {
            emitLoading()
            // Local updates are tagged "updated" and on-disk changes "changed"; onStart runs
            // emitStart when collection of the merged changes begins.
            val changes =
                merge(metadataVersion.map { "updated" }, metadataPath.watchForSingleFile().map { "changed" })
                    .onStart { emitStart() }
            collectThrottled(
                MetadataFlow(changes, this@FilesRepo).catch {
                    // A read error inside the metadata flow goes to the failure handler, with a
                    // message naming the root, instead of ending the collector with the exception.
                    MetadataFailureHandler("Cannot read metadata of $archiveRoot")(this, it)
                },
                throttle,
            )
        } as Flow<Loadable<RepositoryMetadata>>

    override suspend fun updateMetadata(transform: (RepositoryMetadata) -> RepositoryMetadata) {
        // The lock covers both reading and writing, so a transform always sees the latest written
        // metadata.
        metadataMutex.withLock {
            val updated = transform(getMetadata())
            withContext(Dispatchers.IO) { writeAtomically(metadataPath, Json.encodeToString(updated)) }
            // Incremented only after the write has succeeded. Each update gives a new value (for
            // example 0 to 1), which a StateFlow does not drop as a duplicate.
            metadataVersion.value++
        }
    }

    /**
     * New and indexed files, rescanned on every change under the root and on every index change.
     */
    val statusFlow: Flow<Loadable<StatusOperation.Result>> =
        indexFlow.transformLatest { index ->
            when (index) {
                is Loadable.Loading -> LoadingStatusEmitter()(this)
                is Loadable.Failed -> StatusFailureHandler("Cannot read index of $archiveRoot")(this, index.throwable)
                is Loadable.Loaded -> {
                    // A fresh watch is started for each loaded index, and emitStartOnIndexChange
                    // is emitted before any file event.
                    val changes =
                        flow {
                            emitStartOnIndexChange()
                            archiveRoot.watchRecursively().collect { emit("changed") }
                        }
                    val results =
                        StatusResultFlow(changes, this@FilesRepo, index.value.files.map { it.path }.toSet())
                            .catch { StatusFailureHandler("Cannot scan $archiveRoot")(this, it) }
                    ThrottledStatusTransform(results, throttle)(this)
                }
            }
        }

    override suspend fun open(filename: String): Pair<ArchiveFileInfo, InputStream> =
        withContext(Dispatchers.IO) {
            // A file present on disk but absent from the index cannot be opened.
            val entry =
                indexStore.read().byPath[filename] ?: throw FileNotFoundException("$filename is not in the index")
            val path = archiveRoot.resolve(filename)
            // The size comes from the file on disk and the checksum from the index entry. The
            // caller owns the returned stream and must close it.
            ArchiveFileInfo(path.fileSize(), entry.checksumSha256) to Files.newInputStream(path)
        }

    override suspend fun save(
        filename: String,
        info: ArchiveFileInfo,
        stream: InputStream,
        monitor: (Long) -> Unit,
    ) = withContext(Dispatchers.IO) {
        // Resolves the target under the root, keeps the relative name for the index, and runs off
        // the main thread.
        saveStream(this@FilesRepo, archiveRoot.resolve(filename), filename, info, stream, monitor)
    }

    override suspend fun move(
        from: String,
        to: String,
    ) = withContext(Dispatchers.IO) {
        val target = archiveRoot.resolve(to)
        // Creates any missing folders on the target path before moving.
        target.parent.createDirectories()
        try {
            // Without REPLACE_EXISTING the move refuses an existing target, and that case is
            // reported as DestinationExists.
            Files.move(archiveRoot.resolve(from), target)
        } catch (e: FileAlreadyExistsException) {
            throw DestinationExists(to, cause = e)
        }
        // The index changes only after the file has moved. A source path with no index entry
        // leaves the entries as they are, but the index is still rewritten.
        indexStore.update { files -> files.map { if (it.path == from) it.copy(path = to) else it } }
    }

    override suspend fun delete(filename: String) =
        withContext(Dispatchers.IO) {
            // A file already gone is not an error, and its index entry is removed either way.
            Files.deleteIfExists(archiveRoot.resolve(filename))
            indexStore.update { files -> files.filter { it.path != filename } }
        }

    /**
     * Files under the root whose name matches one of the glob patterns, relative to the root;
     * the hidden folder and files still being saved are left out.
     */
    fun findAllFiles(patterns: List<String>): List<Path> {
        // Each pattern becomes a glob matcher of the root's filesystem.
        val matchers = patterns.map { archiveRoot.fileSystem.getPathMatcher("glob:$it") }
        // use closes the walk's stream, which holds open directory handles until closed.
        return Files.walk(archiveRoot).use { paths ->
            paths
                .filter { it.isRegularFile() && it !in inProgressHandler.paths }
                .map { archiveRoot.relativize(it) }
                .filter { it.getName(0).toString() != METADATA_FOLDER && matchers.any { m -> m.matches(it.fileName) } }
                .toList()
        }
    }

    /**
     * Null for a missing path or for anything that is not a regular file, such as a folder.
     */
    fun getFileSize(path: String): Long? = archiveRoot.resolve(path).takeIf { it.isRegularFile() }?.fileSize()

    companion object {
        const val METADATA_FOLDER = ".norvolia"

        // A folder is treated as a repository only when its hidden folder exists as a directory.
        fun isRepository(root: Path) = root.resolve(METADATA_FOLDER).isDirectory()

        /**
         * Makes the folder a repository: its hidden folder with an empty index and metadata.
         */
        fun init(root: Path): FilesRepo {
            val folder = root.resolve(METADATA_FOLDER)
            // Any existing entry with the hidden folder's name, even a plain file, makes init fail
            // rather than overwrite it.
            if (folder.exists()) {
                throw DestinationExists(folder.toString())
            }
            folder.createDirectories()
            writeAtomically(folder.resolve("index.json"), Json.encodeToString(RepoIndex(emptyList())))
            writeAtomically(folder.resolve("metadata.json"), Json.encodeToString(RepositoryMetadata()))
            // The returned repository has no throttle.
            return FilesRepo(root)
        }
    }
}

/**
 * Paths being written by a save, kept out of scans until the save ends.
 */
class InProgressHandler {
    /**
     * A concurrent set lets saves add and remove paths while scans on other threads read it. A
     * path added twice is stored once, so one onEnd clears it.
     */
    val paths: MutableSet<Path> = ConcurrentHashMap.newKeySet()

    fun onStart(path: Path) {
        paths.add(path)
    }

    fun onEnd(path: Path) {
        paths.remove(path)
    }
}

/**
 * Owns index.json. Every rewrite passes through update under one mutex, and state holds the last
 * index read at construction or written by update.
 */
class IndexStore(
    private val indexPath: Path,
    private val sizeLookup: (String) -> Long?,
) {
    private val mutex = Mutex()

    /**
     * Filled once at construction: a successful read gives Loaded and any exception gives Failed.
     */
    val state =
        MutableStateFlow<Loadable<RepoIndex>>(
            runCatching { read() }.fold({ Loadable.Loaded(it) }, { Loadable.Failed(it) }),
        )

    fun read(): RepoIndex = Json.decodeFromString(indexPath.readText())

    /**
     * Drops any existing entry for filename and appends a new one, so a file saved again keeps a
     * single entry. For example, [a, b] with a saved again gives [b, a']. The size is looked up at
     * the time of the call.
     */
    suspend fun storeChecksumForSave(
        cleanup: UnfinishedStoreCleanup,
        filename: String,
        checksum: String,
    ) = update(cleanup) { files ->
        files.filter { it.path != filename } + RepoIndex.File(filename, sizeLookup(filename), checksum)
    }

    /**
     * The new index goes to a temporary file first, which the cleanup removes if the move fails.
     */
    suspend fun update(
        cleanup: UnfinishedStoreCleanup = UnfinishedStoreCleanup(),
        transform: (List<RepoIndex.File>) -> List<RepoIndex.File>,
    ) {
        // The mutex makes read, transform and write one step, so concurrent updates are applied
        // one after another and none is lost.
        mutex.withLock {
            val index = RepoIndex(transform(read().files))
            // For "index.json" the temporary file is "index.json.tmp", in the same folder, so the
            // move stays on one filesystem.
            val temporary = indexPath.resolveSibling("${indexPath.fileName}.tmp")
            // Registered before writing, so a failure in the write or the move leaves the
            // temporary file for the cleanup to delete.
            cleanup.files.add(temporary)
            temporary.writeText(Json.encodeToString(index))
            // The atomic move replaces the index in one step, so readers never see a partly
            // written file.
            Files.move(temporary, indexPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            cleanup.files.remove(temporary)
            // Published only after the move succeeds, so state never shows an index that is not on
            // disk.
            state.value = Loadable.Loaded(index)
        }
    }
}

/**
 * Used for metadata and for init. Unlike IndexStore.update, it holds no lock of its own, so
 * callers must not run two writes to the same path at once.
 */
private fun writeAtomically(
    path: Path,
    text: String,
) {
    val temporary = path.resolveSibling("${path.fileName}.tmp")
    temporary.writeText(text)
    Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
}
