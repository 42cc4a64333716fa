/*
 * Exercises the file-system repository over a fresh temporary folder: saving with size and
 * checksum checks, opening, moving, deleting, the index and the metadata file, and the status flow
 * that watches the folder for files the index lacks. It also covers the single-file watcher and
 * two Loadable flow operators. Most results are read through flows that first emit Loading, so the
 * tests wait for the first Loaded value that meets a condition instead of reading a value once.
 */
package org.norvolia

import java.io.ByteArrayInputStream
import kotlin.io.path.Path
import kotlin.io.path.deleteIfExists
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import org.norvolia.files.exceptions.ChecksumMismatch
import org.norvolia.files.exceptions.DestinationExists
import org.norvolia.files.repo.ArchiveFileInfo
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.files.repo.files.FilesRepo
import org.norvolia.utils.io.CustomWatchEvent
import org.norvolia.utils.io.watchForSingleFile
import org.norvolia.utils.loading.Loadable
import org.norvolia.utils.loading.flatMapLatestLoadedData
import org.norvolia.utils.loading.waitLoadedValue
import org.norvolia.utils.sha256

class FilesRepoTest {
    /**
     * A property initialiser runs once per test, because JUnit makes a new instance of the class
     * for each test method, so every test starts from its own empty repository.
     */
    private val repo = FilesRepo.init(tempDir())

    /**
     * Builds the file info from the text itself: the length in characters equals the byte count
     * only for ASCII text, and the checksum defaults to the text's SHA-256 so that a test can pass
     * a different one to force a mismatch.
     */
    private suspend fun save(
        name: String,
        text: String,
        checksum: String = text.sha256(),
    ) = repo.save(name, ArchiveFileInfo(text.length.toLong(), checksum), ByteArrayInputStream(text.toByteArray()))

    @Test
    fun savedFileOpensWithItsBytesAndInfo() =
        blocking {
            save("dir/a.txt", "hello")
            val (info, stream) = repo.open("dir/a.txt")
            assertEquals("hello", stream.use { String(it.readBytes()) })
            assertEquals(ArchiveFileInfo(5, "hello".sha256()), info)
            assertEquals(listOf("dir/a.txt"), repo.index().files.map { it.path })
            // The folder holds only what was saved, plus the hidden folder.
            assertEquals(setOf(".norvolia", "dir"), repo.archiveRoot.listDirectoryEntries().map { it.name }.toSet())
        }

    @Test
    fun saveWithWrongChecksumLeavesNothing() =
        blocking {
            // The declared checksum is that of "bad" while the bytes are "hello", so the save must
            // fail and leave neither a file nor an index entry behind.
            assertFailsWith<ChecksumMismatch> { save("a.txt", "hello", checksum = "bad".sha256()) }
            assertFalse(repo.archiveRoot.resolve("a.txt").exists())
            assertTrue(repo.index().files.isEmpty())
        }

    @Test
    fun saveOntoAnExistingNameFails() =
        blocking {
            save("a.txt", "one")
            assertFailsWith<DestinationExists> { save("a.txt", "two") }
            // The failed second save leaves the first content untouched on disk.
            assertEquals("one", repo.archiveRoot.resolve("a.txt").readText())
        }

    @Test
    fun moveAndDeleteUpdateFilesAndIndex() =
        blocking {
            save("a.txt", "one")
            repo.move("a.txt", "b/c.txt")
            assertEquals(listOf("b/c.txt"), repo.index().files.map { it.path })
            assertEquals("one", repo.archiveRoot.resolve("b/c.txt").readText())
            repo.delete("b/c.txt")
            assertFalse(repo.archiveRoot.resolve("b/c.txt").exists())
            // Reads the flow's current value without waiting, so delete must already have
            // published the emptied index when it returns.
            assertTrue(repo.indexFlow.value.let { it is Loadable.Loaded && it.value.files.isEmpty() })
        }

    @Test
    fun metadataRoundTripsAndMalformedMetadataFails() =
        blocking {
            repo.updateMetadata { it.copy(associationGroupId = "group") }
            assertEquals(RepositoryMetadata("group"), repo.getMetadata())
            assertEquals(RepositoryMetadata("group"), repo.metadataFlow.firstLoaded())
            // Corrupts the metadata file behind the repository's back; a new FilesRepo over the
            // same root must read it again and end in Failed, not Loaded.
            repo.metadataPath.writeText("{ not json")
            assertIs<Loadable.Failed>(FilesRepo(repo.archiveRoot).metadataFlow.first { it !is Loadable.Loading })
        }

    @Test
    fun statusReportsNewFilesThenIndexedOnesAndPicksUpCreatedFiles() =
        blocking {
            // Written straight to disk, bypassing the repository, so the index does not know the
            // file and status lists it as new.
            repo.archiveRoot.writeFile("new.txt", "new")
            assertEquals(listOf("new.txt"), repo.statusFlow.firstLoaded().newFiles)
            // Deleting the file and saving it through the repository moves it from the new files
            // to the existing ones.
            repo.archiveRoot.resolve("new.txt").toFile().delete()
            save("new.txt", "new")
            val status = repo.statusFlow.firstLoaded { it.existingFiles == listOf("new.txt") }
            assertTrue(status.newFiles.isEmpty())
            val later =
                coroutineScope {
                    // Created once the collection watches the folder.
                    launch {
                        delay(500)
                        repo.archiveRoot.writeFile("sub/later.txt", "later")
                    }
                    // Collection starts before the delayed write, so the flow only finds the file
                    // in the subfolder if it keeps watching the tree after its first emission.
                    repo.statusFlow.firstLoaded { it.newFiles == listOf("sub/later.txt") }
                }
            assertEquals(listOf("new.txt"), later.existingFiles)
        }

    @Test
    fun watchingABareFileNameSeesItsChanges() =
        blocking {
            // A bare name has no parent of its own, so it lies in the working folder.
            val file = Path("norvolia-watch-test.tmp")
            try {
                val event =
                    coroutineScope {
                        launch {
                            delay(500)
                            file.writeText("x")
                        }
                        // The first emission is a list of events and its first element is taken;
                        // the path must come back absolute even though a relative name was
                        // watched.
                        file.watchForSingleFile().first().first()
                    }
                assertEquals(file.toAbsolutePath(), (event as CustomWatchEvent.Change).path)
            } finally {
                file.deleteIfExists()
            }
        }

    @Test
    fun loadingOperatorsPassLoadingAndFailedStates() =
        blocking {
            val failure = RuntimeException("x")
            // Loading and Failed pass through unchanged, while Loaded(2) becomes the inner flow's
            // values wrapped as Loaded: Loaded("v0") and then Loaded("v1").
            val mapped =
                flowOf(Loadable.Loading, Loadable.Failed(failure), Loadable.Loaded(2))
                    .flatMapLatestLoadedData { n -> flow { repeat(n) { emit("v$it") } } }
                    .toList()
            assertEquals(
                listOf(Loadable.Loading, Loadable.Failed(failure), Loadable.Loaded("v0"), Loadable.Loaded("v1")),
                mapped,
            )
            // waitLoadedValue drops Loading and Failed and unwraps Loaded, so only 1 is left.
            assertEquals(
                listOf(1),
                flowOf(Loadable.Loading, Loadable.Failed(failure), Loadable.Loaded(1)).waitLoadedValue().toList(),
            )
        }
}
