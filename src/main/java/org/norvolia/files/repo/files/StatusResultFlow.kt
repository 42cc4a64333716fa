/*
 * Builds a status result flow from a string trigger flow: each collection collects upstream once,
 * and every upstream item makes StatusResultCollector rescan against the fixed indexFiles and emit
 * a Loaded result.
 */
package org.norvolia.files.repo.files

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.operations.StatusOperation
import org.norvolia.utils.loading.Loadable

internal class StatusResultFlow(
    private val upstream: Flow<String>,
    private val repo: FilesRepo,
    private val indexFiles: Set<String>,
) : Flow<Loadable<StatusOperation.Result>> {
    override suspend fun collect(collector: FlowCollector<Loadable<StatusOperation.Result>>) {
        upstream.collect(StatusResultCollector(collector, repo, indexFiles))
    }
}
