/*
 * Groups the loaded repositories into archives. Repositories that share an association id form one
 * archive, and each repository without an id gets an archive of its own. The grouping runs again
 * on every newly loaded repository list.
 */
package org.norvolia.app.core.domain.archives

import kotlinx.coroutines.flow.Flow
import org.norvolia.app.core.domain.storages.StorageRepository
import org.norvolia.app.core.domain.storages.StorageService
import org.norvolia.utils.loading.Loadable
import org.norvolia.utils.loading.mapLoadedData

/**
 * Repositories sharing one association id; a repository without one is an archive of its own.
 */
data class AssociatedArchive(
    val associationId: String?,
    val repositories: List<StorageRepository>,
) {
    val displayName get() = repositories.first().displayName
}

class ArchiveService(
    storageService: StorageService,
) {
    /**
     * The fallback key contains the repository uri, so two repositories without an id never land
     * in one group, and the archive's id is then null.
     */
    val allArchives: Flow<Loadable<List<AssociatedArchive>>> =
        storageService.allRepositories.mapLoadedData { repositories ->
            repositories
                .groupBy { it.associationId ?: "repository ${it.uri}" }
                .values
                .map { AssociatedArchive(it.first().associationId, it) }
        }
}
