/*
 * Drives adding a folder as a repository in two steps, which a UI can follow through three state
 * flows. prepare checks the folder on the IO dispatcher and publishes either a reason to stop or a
 * ready state whose callback runs execute. Once any needed storage remark is confirmed, execute
 * optionally initializes the folder as a repository and then registers it through
 * RepositoryService, reporting progress in addStatus or initStatus. Calling prepare again resets
 * both result flows.
 */
package org.norvolia.app.core.persistence.drivers.filesystem.operations

import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.norvolia.app.core.domain.repositories.RepositoryService
import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.persistence.drivers.filesystem.fileSystemStorageUri
import org.norvolia.app.core.persistence.drivers.filesystem.mountPointOf
import org.norvolia.app.core.persistence.registry.RegistryStore
import org.norvolia.files.repo.files.FilesRepo

/**
 * Adds a repository folder, or makes a plain folder one (init), on a storage marked as type.
 */
class AddFileSystemRepositoryOperation(
    private val scope: CoroutineScope,
    private val registryStore: RegistryStore,
    private val repositoryService: RepositoryService,
    private val type: FileSystemStorageType,
) {
    /**
     * Null until prepare is first called.
     */
    val preparationStatus = MutableStateFlow<PreparationStatus?>(null)
    val addStatus = MutableStateFlow<AddStatus?>(null)
    val initStatus = MutableStateFlow<InitStatus?>(null)

    sealed interface PreparationStatus {
        data object Preparing : PreparationStatus

        data class PreparationNoContinue(
            val reason: String,
        ) : PreparationStatus

        class ReadyForAdd(
            val onConfirmed: (markConfirmed: Boolean?) -> Unit,
            val storageMarking: StorageMarking,
        ) : PreparationStatus {
            /**
             * For a remark, any value other than true does nothing and the status stays ready, so
             * the user can still confirm later.
             */
            fun startAddExecution(markConfirmed: Boolean?) = onConfirmed(markConfirmed)
        }

        class ReadyForInit(
            val onConfirmed: (markConfirmed: Boolean?) -> Unit,
            val storageMarking: StorageMarking,
        ) : PreparationStatus {
            fun startInit(markConfirmed: Boolean?) = onConfirmed(markConfirmed)
        }
    }

    sealed interface AddStatus {
        data object Adding : AddStatus

        data object AddSuccessful : AddStatus

        data class AddFailed(
            val throwable: Throwable,
        ) : AddStatus
    }

    sealed interface InitStatus {
        data object Initializing : InitStatus

        data object InitSuccessful : InitStatus

        data class InitFailed(
            val throwable: Throwable,
        ) : InitStatus
    }

    /**
     * How the storage's current mark stands to the chosen type; a remark changes it.
     */
    enum class StorageMarking(
        val isRemark: Boolean,
    ) {
        ALRIGHT(false),
        /**
         * The storage is marked LOCAL, but the folder is being added as EXTERNAL.
         */
        REMARK_LOCAL_AS_EXTERNAL(true),
        /**
         * The storage is marked EXTERNAL, but the folder is being added as LOCAL.
         */
        REMARK_EXTERNAL_AS_LOCAL(true),
    }

    fun prepare(
        path: Path,
        allowInitialize: Boolean,
    ) {
        preparationStatus.value = PreparationStatus.Preparing
        addStatus.value = null
        initStatus.value = null
        // Any exception becomes a PreparationNoContinue carrying its message, so the status never
        // stays at Preparing.
        scope.launch(Dispatchers.IO) {
            preparationStatus.value =
                try {
                    prepareStatus(path, allowInitialize)
                } catch (e: Exception) {
                    PreparationStatus.PreparationNoContinue(e.message ?: e.toString())
                }
        }
    }

    private fun prepareStatus(
        path: Path,
        allowInitialize: Boolean,
    ): PreparationStatus {
        if (!path.isDirectory()) {
            return PreparationStatus.PreparationNoContinue("$path is not a folder")
        }
        // Looks up the folder's storage to compare its recorded type with the chosen type.
        val storageUri = fileSystemStorageUri(mountPointOf(path))
        val marking =
            when (registryStore.registry.value.storages.firstOrNull { it.uri == storageUri }?.type) {
                // An unregistered storage, or one already of this type, needs no remark, because
                // registering simply sets the type.
                null, type -> StorageMarking.ALRIGHT
                FileSystemStorageType.LOCAL -> StorageMarking.REMARK_LOCAL_AS_EXTERNAL
                FileSystemStorageType.EXTERNAL -> StorageMarking.REMARK_EXTERNAL_AS_LOCAL
            }
        // Registered roots are normalized, so any spelling of the folder is found.
        val folder = path.toAbsolutePath().normalize().toString()
        // A folder that is already registered stops here, instead of having its record replaced by
        // RepositoryService.
        val registered = registryStore.registry.value.repositories.any { it.path == folder }
        return when {
            registered -> PreparationStatus.PreparationNoContinue("This repository is added already")
            // An existing repository folder is added as it is; a plain folder is offered for init
            // only when allowed.
            FilesRepo.isRepository(path) ->
                PreparationStatus.ReadyForAdd({ execute(path, marking, it, init = false) }, marking)
            allowInitialize -> PreparationStatus.ReadyForInit({ execute(path, marking, it, init = true) }, marking)
            else ->
                PreparationStatus.PreparationNoContinue(
                    "$path is not a repository; allow initializing it to make it one",
                )
        }
    }

    private fun execute(
        path: Path,
        marking: StorageMarking,
        markConfirmed: Boolean?,
        init: Boolean,
    ) {
        // A remark changes how the whole storage counts, so it needs the user's confirmation.
        if (marking.isRemark && markConfirmed != true) {
            return
        }
        // The status is set before launching, so the UI shows progress immediately.
        if (init) initStatus.value = InitStatus.Initializing else addStatus.value = AddStatus.Adding
        scope.launch(Dispatchers.IO) {
            try {
                if (init) {
                    // If init succeeds but registering then fails, the folder stays initialized
                    // and InitFailed is reported.
                    FilesRepo.init(path)
                }
                // Registering also sets the storage type, which is what carries out a confirmed
                // remark.
                repositoryService.addFileSystemRepository(path, type)
                if (init) initStatus.value = InitStatus.InitSuccessful else addStatus.value = AddStatus.AddSuccessful
            } catch (e: Exception) {
                if (init) initStatus.value = InitStatus.InitFailed(e) else addStatus.value = AddStatus.AddFailed(e)
            }
        }
    }
}
