/*
 * Runs the repository procedures through the services the app uses: associating repositories into
 * one archive and undoing it, updating a local index, pushing to associated repositories, and
 * cancelling a push partway through. Folders are added as confirmed storages, and each repository
 * is found by the file URI of its absolute path. Many results arrive through Loadable flows, so
 * the tests wait for a condition such as an archive count instead of reading a value once. Runs
 * return jobs whose outcome, messages and progress are checked after join.
 */
package org.norvolia

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import org.norvolia.app.core.domain.repositories.Repository
import org.norvolia.app.core.operations.AssociateRepositoryOperation
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.utils.generics.ExecutionOutcome
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.dialogs.repository.management.UnassociateRepositoryDialog
import org.norvolia.app.ui.domain.data.getSyncCandidates
import org.norvolia.app.ui.views.home.HomeViewModel
import org.norvolia.files.repo.files.FilesRepo

class ProceduresTest {
    /**
     * Fresh services per test instance, so every test starts with an empty registry.
     */
    private val services = newServices()
    /**
     * Built like the home screen builds it, so the tests can read the same archive lists the UI
     * shows.
     */
    private val home =
        HomeViewModel(
            services.scope,
            services.archiveService,
            services.repositoryService,
            services.storageService,
            services.repoToRepoSyncService,
            services.addAndPushProcedureService,
        )

    /**
     * Path.toUri adds a trailing slash for a folder that exists, so the URI must be made the same
     * way each time for lookups to match.
     */
    private fun uri(folder: Path) = RepositoryURI(folder.toAbsolutePath().toUri().toString())

    private fun repository(folder: Path): Repository = services.repositoryService.getRepository(uri(folder))

    /**
     * Creates the folder under a new temporary directory and adds it with the storage marking
     * confirmed, so the add never stops to ask.
     */
    private suspend fun added(
        name: String,
        type: FileSystemStorageType = FileSystemStorageType.LOCAL,
    ): Path = tempDir().resolve(name).also { it.toFile().mkdirs(); services.addFolder(it, type, markConfirmed = true) }

    private suspend fun associate(
        folder: Path,
        target: AssociateRepositoryOperation.Target,
    ) = services.associateRepositoryOperationFactory.create(services.scope, uri(folder)).execute(target)

    /**
     * Casts to FilesRepo, which holds only for file-system repositories; the paths are sorted so
     * comparisons do not depend on index order.
     */
    private suspend fun index(folder: Path) =
        (repository(folder).repo() as FilesRepo).index().files.map { it.path }.sorted()

    @Test
    fun associateJoinAndUnassociate() =
        blocking {
            val a = added("A")
            val b = added("B")
            val c = added("C")
            // Repositories without an association id share it with none.
            assertEquals(emptyList(), getSyncCandidates(services.storageService, uri(a)).first())
            assertIs<ExecutionOutcome.Success>(
                associate(a, AssociateRepositoryOperation.Target.UnassociatedRepository(uri(b))),
            )
            // A, B and C begin as three archives; after A joins B there are two, and the one with
            // an association id holds both.
            val shared =
                services.archiveService.allArchives.firstLoaded { it.size == 2 }.first { it.associationId != null }
            assertEquals(setOf(uri(a), uri(b)), shared.repositories.map { it.uri }.toSet())
            // C joins the existing archive by its id, so the three repositories then make up a
            // single archive.
            associate(c, AssociateRepositoryOperation.Target.Archive(shared.associationId!!))
            services.archiveService.allArchives.firstLoaded { it.size == 1 }
            val candidates = getSyncCandidates(services.storageService, uri(a)).first { it.size == 2 }
            assertEquals(setOf(uri(b), uri(c)), candidates.map { it.uri }.toSet())
            // Runs the dialog's own action, with a no-op close callback; removing C brings the
            // local archive count back to two.
            UnassociateRepositoryDialog.VM(services, services.scope, uri(c)) {}.runner.launchable.launch(Unit)
            home.allLocalArchivesFlow.firstLoaded { it.size == 2 }
        }

    @Test
    fun aFailingUpdateEndsFailed() =
        blocking {
            val a = added("A")
            // A URI for a folder that does not exist, so updating its metadata fails and the whole
            // operation reports Failed instead of throwing.
            val missing = RepositoryURI("file:///nowhere/")
            assertIs<ExecutionOutcome.Failed>(
                associate(a, AssociateRepositoryOperation.Target.UnassociatedRepository(missing)),
            )
        }

    @Test
    fun indexUpdateThenPushCopiesAndMovesRenamedFiles() =
        blocking {
            val local = added("Local")
            // The other side is external, so the local repository's sync candidates include it
            // once the two are associated.
            val other = added("Other", FileSystemStorageType.EXTERNAL)
            associate(local, AssociateRepositoryOperation.Target.UnassociatedRepository(uri(other)))
            listOf("a.txt", "b.txt", "dir/c.txt").forEach { local.writeFile(it, "content of $it") }
            // Files written straight to disk are only in the index once indexUpdate has run.
            services.addAndPushProcedureService.indexUpdate(repository(local)).join()
            assertEquals(listOf("a.txt", "b.txt", "dir/c.txt"), index(local))
            val targets =
                getSyncCandidates(services.storageService, uri(local)).first { it.isNotEmpty() }.map { it.repository }
            services.repoToRepoSyncService.push(repository(local), targets).join()
            assertEquals("content of dir/c.txt", other.resolve("dir/c.txt").readText())
            // A file renamed on disk is moved on the other side, not copied again; a deleted one
            // leaves the index.
            Files.move(local.resolve("a.txt"), local.resolve("renamed.txt"))
            Files.delete(local.resolve("b.txt"))
            val run = services.addAndPushProcedureService.addAndPush(repository(local), targets)
            run.join()
            assertIs<ExecutionOutcome.Success>(run.outcome.value)
            assertTrue(run.messages.value.any { it.startsWith("Moved") })
            assertEquals(listOf("dir/c.txt", "renamed.txt"), index(local))
            // The deleted b.txt leaves only the local index; the other side still holds it, while
            // a.txt is moved to renamed.txt there.
            assertEquals(listOf("b.txt", "dir/c.txt", "renamed.txt"), index(other))
            assertFalse(other.resolve("a.txt").exists())
        }

    @Test
    fun downloadFillsThisRepositoryAndCancelLeavesNoPartialFile() =
        blocking {
            val source = added("Source", FileSystemStorageType.EXTERNAL)
            val target = added("Target")
            // 40 MiB makes the copy last long enough to cancel it while it is still running.
            source.writeFile("big.bin", "x".repeat(40 * 1024 * 1024))
            source.writeFile("small.txt", "small")
            services.addAndPushProcedureService.indexUpdate(repository(source)).join()
            val cancelled = services.repoToRepoSyncService.push(repository(source), listOf(repository(target)))
            // Waits until progress reports something, so the cancel lands during the transfer and
            // not before it starts.
            cancelled.progress.first { it.isNotEmpty() }
            cancelled.cancel()
            cancelled.join()
            // A cancelled run ends as Failed and keeps the CancellationException as its cause.
            assertIs<CancellationException>((cancelled.outcome.value as ExecutionOutcome.Failed).exception)
            // Only the hidden folder is left, so the cancelled copy left no partial big.bin
            // behind.
            assertEquals(listOf(".norvolia"), target.listDirectoryEntries().map { it.fileName.toString() })
            // Download: this repository (target) takes what the other one holds.
            services.repoToRepoSyncService.push(repository(source), listOf(repository(target))).join()
            assertEquals(listOf("big.bin", "small.txt"), index(target))
        }
}
