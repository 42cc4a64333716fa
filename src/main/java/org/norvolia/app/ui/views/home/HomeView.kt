/*
 * Wires the home screen into the View contract: produceViewModel reads the services and builds a
 * HomeViewModel that is reused while its remember keys stay equal, and render collects the view
 * model's three flows and passes them as one HomeViewState to homeViewContent.
 */
package org.norvolia.app.ui.views.home

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

import org.norvolia.app.ui.components.designsystem.theme.CColors
import org.norvolia.app.ui.domain.wiring.localAddPushService
import org.norvolia.app.ui.domain.wiring.localArchiveService
import org.norvolia.app.ui.domain.wiring.localRepoService
import org.norvolia.app.ui.domain.wiring.localRepoToRepoSyncService
import org.norvolia.app.ui.domain.wiring.localStorageService
import org.norvolia.app.ui.utils.collectLoadableFlow
import org.norvolia.app.ui.views.View

class HomeView : View<HomeViewModel> {
    @Composable
    override fun produceViewModel(scope: CoroutineScope): HomeViewModel {
        // The services are read here rather than inside remember because its calculation block is
        // not composable.
        val archiveService = localArchiveService.current
        val repositoryService = localRepoService.current
        val storageService = localStorageService.current
        val repoToRepoSyncService = localRepoToRepoSyncService.current
        val addAndPushProcedureService = localAddPushService.current

        // the repository service is not a remember key
        return remember(scope, archiveService, storageService, repoToRepoSyncService, addAndPushProcedureService) {
            // Since repositoryService is left out of the keys, a new repository service alone
            // keeps the earlier view model and its old service.
            HomeViewModel(
                scope,
                archiveService,
                repositoryService,
                storageService,
                repoToRepoSyncService,
                addAndPushProcedureService,
            )
        }
    }

    @Composable
    override fun render(
        modifier: Modifier,
        vm: HomeViewModel,
    ) {
        Surface(
            modifier = modifier,
            color = CColors.cardsGridBackground,
        ) {
            // Each flow is collected inside the surface content, and the three results go to
            // HomeViewState in the order local archives, other archives, storages.
            val allArchivesResult = vm.allLocalArchivesFlow.collectLoadableFlow()
            val otherArchivesResult = vm.otherArchivesFlow.collectLoadableFlow()
            val allStorages = vm.allStoragesFlow.collectLoadableFlow()

            homeViewContent(
                HomeViewState(allArchivesResult, otherArchivesResult, allStorages),
            )
        }
    }
}
