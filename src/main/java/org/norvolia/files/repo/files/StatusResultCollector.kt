/*
 * On every upstream string, it rescans the repo for the pattern "*", sorts the paths, and splits
 * them against the index set into new and existing files.
 */
package org.norvolia.files.repo.files

import kotlin.io.path.invariantSeparatorsPathString
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.operations.StatusOperation
import org.norvolia.utils.loading.Loadable

internal class StatusResultCollector(
    private val collector: FlowCollector<Loadable<StatusOperation.Result>>,
    private val repo: FilesRepo,
    private val indexFiles: Set<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val currentFiles = repo.findAllFiles(listOf("*")).map { it.invariantSeparatorsPathString }.sorted()
        // Throws if collection was cancelled during the scan, so no stale result is emitted.
        currentCoroutineContext().ensureActive()

        // Matching uses '/' separators, so indexFiles must too; e.g. files [a/b, c] with index
        // {a/b} give new [c], existing [a/b].
        val newFiles = currentFiles.filter { it !in indexFiles }
        val existingFiles = currentFiles.filter { it in indexFiles }

        collector.emit(
            Loadable.Loaded(
                StatusOperation.Result(newFiles, existingFiles),
            ),
        )
    }
}
