/*
 * Turns each upstream string into a repository metadata load result, ignoring the string's
 * content. The metadata file is decoded when it exists; otherwise an existing archive root yields
 * default RepositoryMetadata.
 */
package org.norvolia.files.repo.files

import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.utils.loading.Loadable

internal class MetadataCollector(
    private val collector: FlowCollector<Loadable<RepositoryMetadata>>,
    private val repo: FilesRepo,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val info =
            if (repo.metadataPath.exists()) {
                Json.decodeFromString<RepositoryMetadata>(repo.metadataPath.readText())
            } else if (repo.archiveRoot.exists()) {
                RepositoryMetadata()
            } else {
                // With neither path present, this exception propagates out of emit to whoever
                // collects the upstream flow.
                throw RuntimeException("Something went wrong")
            }

        collector.emit(Loadable.Loaded(info))
    }
}
