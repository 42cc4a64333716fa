/*
 * Builds the program's service graph once and exposes it to the Compose tree through static
 * composition locals. The constructor wires objects in dependency order. First come the registry
 * and wallet files under the data directory, then the credential store over the wallet and the
 * repository service over both. The storage, archive, sync and procedure services are built over
 * those. Services that take a scope all share one coroutine scope running on the given dispatcher.
 */
package org.norvolia.app.ui.domain.wiring

import androidx.compose.runtime.staticCompositionLocalOf
import java.nio.file.Path
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.norvolia.app.core.domain.archives.ArchiveService
import org.norvolia.app.core.domain.repositories.RepositoryService
import org.norvolia.app.core.domain.storages.StorageService
import org.norvolia.app.core.operations.AssociateRepositoryOperation
import org.norvolia.app.core.operations.AssociateRepositoryOperationFactory
import org.norvolia.app.core.persistence.credentials.Credentials
import org.norvolia.app.core.persistence.credentials.CredentialsInProtectedDataStore
import org.norvolia.app.core.persistence.credentials.JoseStorage
import org.norvolia.app.core.persistence.registry.RegistryStore
import org.norvolia.app.core.procedures.AddAndPushProcedureService
import org.norvolia.app.core.procedures.RepoToRepoSyncService
import org.norvolia.app.ui.domain.services.RepositoryOpenService
import org.norvolia.app.ui.domain.services.createRepositoryOpenService

/**
 * Every service of the program, over the registry and wallet in dataDir.
 */
class ApplicationServices(
    dataDir: Path,
    workDispatcher: CoroutineDispatcher,
) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the shared
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + workDispatcher)
    /**
     * The registry and the wallet are two fixed files, "registry.json" and "wallet.jwe", resolved
     * inside dataDir.
     */
    val registryStore = RegistryStore(dataDir.resolve("registry.json"))
    val walletDataStore = JoseStorage(dataDir.resolve("wallet.jwe"), Credentials.serializer())
    val credentialsStore = CredentialsInProtectedDataStore(walletDataStore)
    val repositoryService = RepositoryService(registryStore, credentialsStore)
    val storageService = StorageService(scope, registryStore, repositoryService)
    val archiveService = ArchiveService(storageService)
    val associateRepositoryOperationFactory: AssociateRepositoryOperation.Factory =
        AssociateRepositoryOperationFactory(repositoryService)
    val repoToRepoSyncService = RepoToRepoSyncService(scope)
    val addAndPushProcedureService = AddAndPushProcedureService(scope, repoToRepoSyncService)
    /**
     * `this` is passed while the constructor is still running. Keeping this property last means
     * every other service is already set when it is read.
     */
    val repositoryOpenService: RepositoryOpenService = createRepositoryOpenService(this)
}

/**
 * Reading any of these locals without a provider throws the given error. Being static, a changed
 * value recomposes the whole subtree below the provider instead of tracking readers.
 */
val localApplicationServices =
    staticCompositionLocalOf<ApplicationServices> { error("ApplicationServices not provided") }
val LocalArchiveOperationLaunchers =
    staticCompositionLocalOf<ArchiveOperationLaunchers> { error("ArchiveOperationLaunchers not provided") }
val localStorageOperationsLaunchers =
    staticCompositionLocalOf<StorageOperationsLaunchers> { error("StorageOperationsLaunchers not provided") }
val localWalletOperationLaunchers =
    staticCompositionLocalOf<WalletOperationLaunchers> { error("WalletOperationLaunchers not provided") }
val localArchiveService = staticCompositionLocalOf<ArchiveService> { error("ArchiveService not provided") }
val localRepoService = staticCompositionLocalOf<RepositoryService> { error("RepositoryService not provided") }
val localStorageService = staticCompositionLocalOf<StorageService> { error("StorageService not provided") }
val localRepoToRepoSyncService =
    staticCompositionLocalOf<RepoToRepoSyncService> { error("RepoToRepoSyncService not provided") }
val localAddPushService =
    staticCompositionLocalOf<AddAndPushProcedureService> { error("AddAndPushProcedureService not provided") }
val localRepositoryOpenService =
    staticCompositionLocalOf<RepositoryOpenService> { error("RepositoryOpenService not provided") }
val localWalletDataStore = staticCompositionLocalOf<JoseStorage<Credentials>> { error("Wallet not provided") }
