/*
 * Finds the other repositories that share the given repository's associationId, across every
 * storage the service knows of. getSyncCandidates rebuilds the combined repository stream whenever
 * the storage list changes, then filters it against the target. The composable wrapper remembers
 * that flow per service and URI, so recomposition does not restart it.
 */
package org.norvolia.app.ui.domain.data

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import org.norvolia.app.core.domain.storages.StorageRepository
import org.norvolia.app.core.domain.storages.StorageService
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.domain.wiring.localStorageService
import org.norvolia.app.ui.utils.collectAsLoadableState
import org.norvolia.utils.loading.Loadable
import org.norvolia.utils.loading.flatMapLatestLoadedData
import org.norvolia.utils.loading.waitLoadedValue

fun getSyncCandidates(
    storageService: StorageService,
    repositoryURI: RepositoryURI,
): Flow<List<StorageRepository>> =
    storageService
        .allStoragesPartiallyResolved
        .flatMapLatestLoadedData { storages ->
            val repositoryFlows: List<Flow<Collection<StorageRepository>>> =
                storages.map { it.repositories }

            // combine of no flows would never emit, so an empty list is emitted directly
            val allRepositories: Flow<List<StorageRepository>> =
                if (repositoryFlows.isEmpty()) {
                    flow { emit(emptyList<StorageRepository>()) }
                } else {
                    // Re-emits the flattened list whenever any storage's repository collection
                    // changes, but only after every flow has emitted at least once.
                    combine<Collection<StorageRepository>, List<StorageRepository>>(repositoryFlows) { collections ->
                        collections.flatMap { it }
                    }
                }

            allRepositories
                .map { repositories ->
                    val targetRepo = repositories.first { it.uri == repositoryURI }

                    // The target itself is excluded, and unavailable candidates are dropped rather
                    // than reported. A target without an associationId shares it with none.
                    repositories
                        .filter { targetRepo.associationId != null && it.associationId == targetRepo.associationId }
                        .filter { it.uri != repositoryURI }
                        .filter { it.repositoryState.connectionState.isAvailable } // TODO - check if should ignore availability of other repos
                }
        }.waitLoadedValue()

@Composable
fun getSyncCandidatesAsStateFlow(repositoryURI: RepositoryURI): State<Loadable<List<StorageRepository>>> {
    val storageService = localStorageService.current

    // Keyed on both inputs, so a new service or URI builds a fresh flow instead of reusing the old
    // one.
    return remember(storageService, repositoryURI) {
        getSyncCandidates(
            storageService = storageService,
            repositoryURI = repositoryURI,
        )
    }.collectAsLoadableState()
}
