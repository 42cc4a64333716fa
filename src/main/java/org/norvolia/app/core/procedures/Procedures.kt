/*
 * Runs repository procedures in a coroutine scope and keeps track of them. ProcedureService.launch
 * registers a ProcedureRun, runs its block, records the outcome and unregisters the run when it
 * ends, so runningRepositories always names the repositories of unfinished runs.
 * RepoToRepoSyncService moves or copies files from a source index into targets.
 * AddAndPushProcedureService first brings a files repository's index in line with the disk and
 * then pushes through the sync service.
 */
package org.norvolia.app.core.procedures

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.norvolia.app.core.domain.repositories.Repository
import org.norvolia.app.core.utils.generics.ExecutionOutcome
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.files.operations.StatusOperation
import org.norvolia.files.procedures.progress.CopyOperationProgress
import org.norvolia.files.repo.Repo
import org.norvolia.files.repo.RepoIndex
import org.norvolia.files.repo.files.FilesRepo
import org.norvolia.files.repo.files.computeChecksum
import org.norvolia.util.strings.pathDiff
import org.norvolia.utils.filesAutoPlural
import org.norvolia.utils.loading.Loadable
import org.norvolia.utils.procedures.operations.OperationProgress

/**
 * One running procedure: its repositories, per-file progress, log lines and, once ended, outcome.
 */
class ProcedureRun(
    val repositories: Set<RepositoryURI>,
) {
    val progress = MutableStateFlow<List<OperationProgress>>(emptyList())
    val messages = MutableStateFlow<List<String>>(emptyList())
    val outcome = MutableStateFlow<ExecutionOutcome?>(null)
    /**
     * launch sets it before returning the run, so callers always find it set.
     */
    internal lateinit var job: Job

    fun cancel() = job.cancel()

    suspend fun join() = job.join()

    fun log(message: String) {
        println(message)
        messages.update { it + message }
    }
}

/**
 * Runs procedures in scope and tells which repositories have one running.
 */
abstract class ProcedureService(
    private val scope: CoroutineScope,
) {
    private val runs = MutableStateFlow<Set<ProcedureRun>>(emptySet())

    /**
     * A repository that is part of several runs appears once.
     */
    val runningRepositories: Flow<Set<RepositoryURI>> = runs.map { all -> all.flatMap { it.repositories }.toSet() }

    protected fun launch(
        repositories: Set<RepositoryURI>,
        block: suspend ProcedureRun.() -> Unit,
    ): ProcedureRun {
        val run = ProcedureRun(repositories)
        // The run is added before its job starts, so it counts as running from the moment launch
        // returns.
        runs.update { it + run }
        run.job =
            scope.launch {
                try {
                    run.block()
                    run.outcome.value = ExecutionOutcome.Success()
                } catch (e: CancellationException) {
                    run.outcome.value = ExecutionOutcome.Failed(e)
                    throw e
                } catch (e: Exception) {
                    run.log("Failed: ${e.message ?: e}")
                    run.outcome.value = ExecutionOutcome.Failed(e)
                } finally {
                    // Runs on every exit path, so a failed or cancelled run never stays in
                    // runningRepositories.
                    runs.update { it - run }
                }
            }
        return run
    }
}

class RepoToRepoSyncService(
    scope: CoroutineScope,
) : ProcedureService(scope) {
    fun push(
        source: Repository,
        targets: List<Repository>,
    ) = launch(setOf(source.uri) + targets.map { it.uri }) { targets.forEach { sync(source, it) } }

    /**
     * Brings target up to the source's index: a file it holds under another path is moved there,
     * any other missing file is copied with its checksum checked.
     */
    suspend fun ProcedureRun.sync(
        source: Repository,
        target: Repository,
    ) {
        val sourceRepo = source.repo()
        val targetRepo = target.repo()
        val sourceIndex = sourceRepo.index()
        val targetIndex = targetRepo.index()
        log("Sync ${source.uri} -> ${target.uri}")
        // Target paths already moved during this sync, so two source files with the same checksum
        // never claim the same target file.
        val movedAway = mutableSetOf<String>()
        sourceIndex.files.forEach { file ->
            val existing = targetIndex.byPath[file.path]
            val moved =
                targetIndex.byChecksumSha256[file.checksumSha256]
                    ?.firstOrNull { it.path !in sourceIndex.byPath && it.path !in movedAway }
            when {
                // A file at the same path is never overwritten: it is left alone if it matches and
                // only logged if it differs.
                existing != null ->
                    if (existing.checksumSha256 != file.checksumSha256) {
                        log("Skipped ${file.path}: it differs in ${target.uri}")
                    }
                moved != null -> {
                    targetRepo.move(moved.path, file.path)
                    movedAway.add(moved.path)
                    log("Moved ${pathDiff(moved.path, file.path) { it }}")
                }
                else -> copy(sourceRepo, targetRepo, file)
            }
        }
    }

    private suspend fun ProcedureRun.copy(
        source: Repo,
        target: Repo,
        file: RepoIndex.File,
    ) {
        val (info, stream) = source.open(file.path)
        val update = { done: Long ->
            val item = CopyOperationProgress(file.path, if (info.length == 0L) 1f else done.toFloat() / info.length)
            progress.update { list -> list.filter { (it as? CopyOperationProgress)?.filename != file.path } + item }
        }
        update(0)
        try {
            stream.use { target.save(file.path, info, it, update) }
            log("Copied ${file.path}")
        } finally {
            // The entry is removed even when saving fails.
            progress.update { list -> list.filter { (it as? CopyOperationProgress)?.filename != file.path } }
        }
    }
}

class AddAndPushProcedureService(
    scope: CoroutineScope,
    private val syncService: RepoToRepoSyncService,
) : ProcedureService(scope) {
    fun indexUpdate(repository: Repository) = launch(setOf(repository.uri)) { updateIndex(repository) }

    fun addAndPush(
        source: Repository,
        targets: List<Repository>,
    ) = launch(setOf(source.uri) + targets.map { it.uri }) {
        updateIndex(source)
        // sync runs with this run as its receiver, so its log lines and progress land here and not
        // in a separate run of the sync service.
        with(syncService) { targets.forEach { sync(source, it) } }
    }

    /**
     * Leaves the index holding exactly the files on disk: entries of gone files go, and the files
     * that it lacks are hashed and added.
     */
    private suspend fun ProcedureRun.updateIndex(repository: Repository) {
        // Only a files repository can be indexed here; any other Repo makes the cast throw, which
        // fails the run.
        val repo = repository.repo() as FilesRepo
        // Waits for the first loaded status and skips loading and failed values.
        val status = repo.statusFlow.filterIsInstance<Loadable.Loaded<StatusOperation.Result>>().first().value
        val existing = status.existingFiles.toSet()
        // Entries of files that are no longer on disk are dropped before the new files are hashed.
        repo.indexStore.update { files -> files.filter { it.path in existing } }
        log("Adding ${filesAutoPlural(status.newFiles, "new ")}")
        status.newFiles.forEachIndexed { i, path ->
            progress.value = listOf(CopyOperationProgress(path, i.toFloat() / status.newFiles.size))
            val checksum = computeChecksum(repo.archiveRoot.resolve(path))
            // Each file goes into the index as soon as it is hashed, so a cancelled run keeps the
            // files it finished, and a stale entry for the same path is replaced.
            repo.indexStore.update { files ->
                files.filter { it.path != path } +
                    RepoIndex.File(path, repo.getFileSize(path), checksum)
            }
        }
        progress.value = emptyList()
        log("Indexed ${filesAutoPlural(status.newFiles)}")
    }
}
