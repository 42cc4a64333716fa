/*
 * Adapts a string flow into a metadata load flow: each collection collects upstream once, and
 * every upstream item triggers a fresh metadata read through MetadataCollector.
 */
package org.norvolia.files.repo.files

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.utils.loading.Loadable

internal class MetadataFlow(
    private val upstream: Flow<String>,
    private val repo: FilesRepo,
) : Flow<Loadable<RepositoryMetadata>> {
    override suspend fun collect(collector: FlowCollector<Loadable<RepositoryMetadata>>) {
        upstream.collect(MetadataCollector(collector, repo))
    }
}
