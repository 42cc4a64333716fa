/*
 * Turns the archive, storage and running-procedure flows into the three lists the home screen
 * shows. All archives are split into two groups by whether one of their repositories sits on a
 * LOCAL filesystem storage. Local archives are combined with the repositories that the sync and
 * add-and-push procedures currently run on. Each list stays wrapped in Loadable, so loading and
 * failure reach the view unchanged. Storages are reduced to the four fields the cards need.
 */
package org.norvolia.app.ui.views.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import org.norvolia.app.core.domain.archives.ArchiveService
import org.norvolia.app.core.domain.archives.AssociatedArchive
import org.norvolia.app.core.domain.repositories.RepositoryService
import org.norvolia.app.core.domain.storages.Storage
import org.norvolia.app.core.domain.storages.StorageNamedReference
import org.norvolia.app.core.domain.storages.StorageRepository
import org.norvolia.app.core.domain.storages.StorageService
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.procedures.AddAndPushProcedureService
import org.norvolia.app.core.procedures.RepoToRepoSyncService
import org.norvolia.app.core.utils.identifiers.NamedRepositoryReference
import org.norvolia.utils.loading.Loadable
import org.norvolia.utils.loading.mapLoadedData
import org.norvolia.utils.loading.smapLoadedData

/**
 * An archive with a repository on this machine, and whether a procedure runs on it.
 */
data class HomeLocalArchive(
    val archive: AssociatedArchive,
    val localRepository: StorageRepository,
    val running: Boolean,
)

/**
 * A storage trimmed to what a storage card shows. type is null for storages that are not
 * filesystem storages.
 */
data class HomeViewStorage(
    val uri: String,
    val displayName: String,
    val type: FileSystemStorageType?,
    val connectionStatus: Storage.ConnectionStatus,
)

/**
 * The three lists load separately, and each one can be Loading, Loaded or Failed on its own.
 */
data class HomeViewState(
    val localArchives: Loadable<List<HomeLocalArchive>>,
    val otherArchives: Loadable<List<HomeArchiveNonLocalArchive>>,
    val storages: Loadable<List<HomeViewStorage>>,
)

class HomeViewModel(
    scope: CoroutineScope,
    archiveService: ArchiveService,
    repositoryService: RepositoryService,
    storageService: StorageService,
    repoToRepoSyncService: RepoToRepoSyncService,
    addAndPushProcedureService: AddAndPushProcedureService,
) {
    /**
     * Joins the repositories busy in either procedure, so a repository counts as running if either
     * service reports it. The result emits again whenever either source emits.
     */
    private val running =
        combine(repoToRepoSyncService.runningRepositories, addAndPushProcedureService.runningRepositories) { a, b ->
            a + b
        }

    /**
     * Re-evaluates whenever the archives or the running set change. An archive is kept only if one
     * of its repositories is on a LOCAL storage, and the first such repository becomes its local
     * repository. For example, repositories [external A, local B, local C] give local repository
     * B. The archive is running if any of its repositories, not only B, is in the running set.
     */
    val allLocalArchivesFlow: Flow<Loadable<List<HomeLocalArchive>>> =
        combine(archiveService.allArchives, running) { archives, running ->
            archives.smapLoadedData { list ->
                list.mapNotNull { archive ->
                    archive.repositories
                        .firstOrNull { it.storageType == FileSystemStorageType.LOCAL }
                        ?.let { local ->
                            HomeLocalArchive(archive, local, archive.repositories.any { it.uri in running })
                        }
                }
            }
        }

    /**
     * Uses the opposite of the local filter, so every loaded archive lands in exactly one of the
     * two home lists.
     */
    val otherArchivesFlow: Flow<Loadable<List<HomeArchiveNonLocalArchive>>> =
        archiveService.allArchives.mapLoadedData { list ->
            list
                .filter { archive -> archive.repositories.none { it.storageType == FileSystemStorageType.LOCAL } }
                .map { archive ->
                    HomeArchiveNonLocalArchive(
                        archive = archive,
                        displayName = archive.displayName,
                        otherRepositories =
                            archive.repositories.map {
                                // getRepository is called again for every repository each time
                                // allArchives emits.
                                HomeArchiveNonLocalArchive.OtherRepositoryDetails(
                                    reference = NamedRepositoryReference(it.uri, it.displayName),
                                    storageReference = StorageNamedReference(it.storage.uri, it.storage.displayName),
                                    repository = repositoryService.getRepository(it.uri),
                                )
                            },
                    )
                }
        }

    /**
     * Copies only URI, name, type and connection status from each partially resolved storage.
     */
    val allStoragesFlow: Flow<Loadable<List<HomeViewStorage>>> =
        storageService.allStoragesPartiallyResolved.mapLoadedData { storages ->
            storages.map { HomeViewStorage(it.uri, it.displayName, it.type, it.connectionStatus) }
        }
}
