/*
 * Holds the helpers the tests share: temporary folders, a blocking runner with a timeout, waiting
 * for a loaded flow value, writing files with their parent folders, and building services over a
 * data folder. addFolder drives the add operation the way the dialog does: prepare with
 * initialising allowed, wait for a settled status, then start either init or add and wait for
 * success.
 */
package org.norvolia

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.writeBytes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus
import org.norvolia.app.ui.domain.wiring.ApplicationServices
import org.norvolia.utils.loading.Loadable

/**
 * Every call makes a new, uniquely named folder, so tests never share files.
 */
fun tempDir(): Path = Files.createTempDirectory("norvolia-test")

/**
 * The 30-second timeout makes a test that waits on a flow which never emits fail instead of
 * hanging.
 */
fun blocking(block: suspend () -> Unit) = runBlocking { withTimeout(30.seconds) { block() } }

/**
 * Skips Loading, Failed and Loaded values that fail the predicate, and returns the first matching
 * loaded value; with no predicate, any loaded value matches.
 */
suspend fun <T> Flow<Loadable<T>>.firstLoaded(predicate: (T) -> Boolean = { true }): T =
    (first { it is Loadable.Loaded && predicate(it.value) } as Loadable.Loaded).value

/**
 * Creates missing parent folders, so names such as "dir/c.txt" work, and returns the written
 * file's path.
 */
fun Path.writeFile(
    name: String,
    text: String,
): Path = resolve(name).also { it.parent.toFile().mkdirs(); it.writeBytes(text.toByteArray()) }

/**
 * Services over a fresh data folder, as the start creates them.
 */
fun newServices(dataDir: Path = tempDir()) = ApplicationServices(dataDir, Dispatchers.IO)

/**
 * Runs the add dialog's operation to its end: init for a plain folder, add for a repository.
 */
suspend fun ApplicationServices.addFolder(
    folder: Path,
    type: FileSystemStorageType,
    markConfirmed: Boolean? = null,
): AddFileSystemRepositoryOperation {
    // A plain folder reaches ReadyForInit and an existing repository ReadyForAdd; markConfirmed is
    // passed through to the start call, and any other settled status fails with the status in its
    // message.
    val operation = AddFileSystemRepositoryOperation(scope, registryStore, repositoryService, type)
    operation.prepare(folder, allowInitialize = true)
    when (val status = operation.preparationStatus.first { it != null && it != PreparationStatus.Preparing }) {
        is PreparationStatus.ReadyForInit -> {
            status.startInit(markConfirmed)
            operation.initStatus.first { it is AddFileSystemRepositoryOperation.InitStatus.InitSuccessful }
        }
        is PreparationStatus.ReadyForAdd -> {
            status.startAddExecution(markConfirmed)
            operation.addStatus.first { it is AddFileSystemRepositoryOperation.AddStatus.AddSuccessful }
        }
        else -> error("Cannot add $folder: $status")
    }
    return operation
}
