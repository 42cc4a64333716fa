/*
 * Declares a suspending file-repository contract: the index and metadata can be fetched once or
 * observed as Loadable streams, and files are opened, saved, moved and deleted by name.
 */
package org.norvolia.files.repo

import java.io.InputStream

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

import org.norvolia.utils.loading.Loadable

interface Repo {
    suspend fun index(): RepoIndex
    val indexFlow: StateFlow<Loadable<RepoIndex>>

    suspend fun getMetadata(): RepositoryMetadata
    val metadataFlow: Flow<Loadable<RepositoryMetadata>>

    suspend fun updateMetadata(transform: (RepositoryMetadata) -> RepositoryMetadata)

    suspend fun open(filename: String): Pair<ArchiveFileInfo, InputStream>

    /**
     * The monitor callback defaults to a no-op, so callers may omit it.
     */
    suspend fun save(
        filename: String,
        info: ArchiveFileInfo,
        stream: InputStream,
        monitor: (Long) -> Unit = {},
    )

    suspend fun move(
        from: String,
        to: String,
    )

    suspend fun delete(
        filename: String,
    )
}
