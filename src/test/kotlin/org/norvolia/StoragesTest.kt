/*
 * Covers adding file-system folders as repositories and what the storages and archives built from
 * the registry show afterwards. The add operation first prepares a path and publishes a status,
 * and the next step depends on that status, so the tests wait past null and Preparing before
 * acting. The home view model is created fresh over the services to read the local and other
 * archives and the storages. The data folder is kept, so one test can start new services over the
 * same registry.
 */
package org.norvolia

import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import org.norvolia.app.core.domain.storages.Storage
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.StorageMarking
import org.norvolia.app.core.persistence.registry.StorageRecord
import org.norvolia.app.ui.domain.wiring.ApplicationServices
import org.norvolia.app.ui.views.home.HomeViewModel
import org.norvolia.files.repo.files.FilesRepo

class StoragesTest {
    /**
     * Kept as a field so a second set of services can be opened over the same data folder, as
     * after a restart.
     */
    private val dataDir = tempDir()
    private val services = newServices(dataDir)

    private fun home(s: ApplicationServices = services) =
        HomeViewModel(
            s.scope,
            s.archiveService,
            s.repositoryService,
            s.storageService,
            s.repoToRepoSyncService,
            s.addAndPushProcedureService,
        )

    private fun folder(name: String) = tempDir().resolve(name).also { it.toFile().mkdirs() }

    private fun operation(type: FileSystemStorageType) =
        AddFileSystemRepositoryOperation(services.scope, services.registryStore, services.repositoryService, type)

    /**
     * Prepares without going further and waits for the first status that is neither null nor
     * Preparing; the filter excludes null, so the non-null assertion always holds.
     */
    private suspend fun AddFileSystemRepositoryOperation.prepared(
        path: Path,
        allowInitialize: Boolean,
    ): PreparationStatus {
        prepare(path, allowInitialize)
        return preparationStatus.first { it != null && it != PreparationStatus.Preparing }!!
    }

    @Test
    fun initAddsAnEmptyFolderAndItsArchiveShowsAsLocal() =
        blocking {
            val docs = folder("Docs")
            services.addFolder(docs, FileSystemStorageType.LOCAL)
            assertTrue(docs.resolve(".norvolia").exists())
            val archives = home().allLocalArchivesFlow.firstLoaded { it.isNotEmpty() }
            assertEquals("Docs", archives.single().archive.displayName)
            assertTrue(archives.single().localRepository.repositoryState.connectionState.isAvailable)
        }

    @Test
    fun anExistingRepositoryIsAddedAndAPlainFolderNeedsInitialize() =
        blocking {
            val plain = folder("Plain")
            // A folder without a repository cannot go on when initialising is not allowed.
            assertIs<PreparationStatus.PreparationNoContinue>(
                operation(FileSystemStorageType.LOCAL).prepared(plain, allowInitialize = false),
            )
            val existing = folder("Existing")
            // Initialising it beforehand makes the folder a repository, so it is ready to be added
            // as it is.
            FilesRepo.init(existing)
            assertIs<PreparationStatus.ReadyForAdd>(
                operation(FileSystemStorageType.LOCAL).prepared(existing, allowInitialize = false),
            )
            services.addFolder(existing, FileSystemStorageType.LOCAL)
            // Added already, however the folder is spelled.
            val respelled = existing.resolve("../Existing")
            assertIs<PreparationStatus.PreparationNoContinue>(
                operation(FileSystemStorageType.LOCAL).prepared(respelled, allowInitialize = false),
            )
        }

    @Test
    fun aRemarkOfTheStorageNeedsConfirmation() =
        blocking {
            services.addFolder(folder("Local"), FileSystemStorageType.LOCAL)
            val external = folder("External")
            val operation = operation(FileSystemStorageType.EXTERNAL)
            // Asking for an external storage while another folder is already added as local makes
            // preparation report a re-marking of the local storage as external.
            val status = operation.prepared(external, allowInitialize = true) as PreparationStatus.ReadyForInit
            assertEquals(StorageMarking.REMARK_LOCAL_AS_EXTERNAL, status.storageMarking)
            // Unconfirmed, the init doesn't start.
            status.startInit(null)
            assertEquals(null, operation.initStatus.value)
            services.addFolder(external, FileSystemStorageType.EXTERNAL, markConfirmed = true)
            // Once confirmed, both archives count as other archives, so the folder added as local
            // earlier is no longer local.
            assertEquals(2, home().otherArchivesFlow.firstLoaded { it.size == 2 }.size)
        }

    @Test
    fun aStorageFolderThatIsNoMountPointIsDisconnected() =
        blocking {
            val location = folder("Drive").toString()
            // A record written directly into the registry for an ordinary temporary folder, which
            // is not a mount point, so the storage reads as disconnected.
            val record =
                StorageRecord(uri = "filesystem:$location", type = FileSystemStorageType.EXTERNAL, location = location)
            services.registryStore.update { it.copy(storages = listOf(record)) }
            val status = home().allStoragesFlow.firstLoaded().single().connectionStatus
            assertEquals(Storage.ConnectionStatus.DISCONNECTED, status)
        }

    @Test
    fun forgetLeavesTheFilesAndHome() =
        blocking {
            val docs = folder("Docs")
            services.addFolder(docs, FileSystemStorageType.LOCAL)
            docs.writeFile("a.txt", "a")
            val uri = home().allLocalArchivesFlow.firstLoaded { it.isNotEmpty() }.single().localRepository.uri
            // Forgetting removes the repository from the registry only; the hidden folder and
            // a.txt stay on disk, which makes the two entries below.
            services.repositoryService.forget(uri)
            home().allLocalArchivesFlow.firstLoaded { it.isEmpty() }
            assertEquals(2, docs.listDirectoryEntries().size)
        }

    @Test
    fun renameAndMarkChangeTheRegistryAndMoveArchives() =
        blocking {
            services.addFolder(folder("Docs"), FileSystemStorageType.EXTERNAL)
            val storage = home().allStoragesFlow.firstLoaded { it.isNotEmpty() }.single()
            services.storageService.rename(storage.uri, "Backup disk")
            val renamed = home().allStoragesFlow.firstLoaded { it.single().displayName == "Backup disk" }
            assertEquals("Backup disk", renamed.single().displayName)
            // Marking the storage local moves its archive into the local list, and marking it
            // external again moves it back to the others.
            services.storageService.mark(storage.uri, FileSystemStorageType.LOCAL)
            home().allLocalArchivesFlow.firstLoaded { it.size == 1 }
            services.storageService.mark(storage.uri, FileSystemStorageType.EXTERNAL)
            home().otherArchivesFlow.firstLoaded { it.size == 1 }
            // A restart reads the same registry.
            assertEquals("Backup disk", home(newServices(dataDir)).allStoragesFlow.firstLoaded().single().displayName)
        }
}
