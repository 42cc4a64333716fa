/*
 * Bundles of callbacks that open dialogs, handed down the UI so screens can start an operation
 * without building its dialog. Each callback takes only what its dialog needs, such as a
 * repository URI, a storage URI or a storage type.
 */
package org.norvolia.app.ui.domain.wiring

import org.norvolia.app.core.persistence.drivers.filesystem.FileSystemStorageType
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.dialogs.storages.RenameStorageDialogViewModelInput

class ArchiveOperationLaunchers(
    val openAddAndPush: (RepositoryURI) -> Unit,
    val openIndexUpdateOperation: (RepositoryURI) -> Unit,
    val openAssociateRepository: (RepositoryURI) -> Unit,
    val openUnassociateRepository: (RepositoryURI) -> Unit,
    val openForgetRepository: (RepositoryURI) -> Unit,
    val unlockRepository: (RepositoryURI, (() -> Unit)?) -> Unit,
    val openPushRepo: (RepositoryURI) -> Unit,
    val openAddFileSystemRepository: (FileSystemStorageType) -> Unit,
    val openAddRemoteRepository: () -> Unit,
    val openUnsupportedFeature: () -> Unit,
    val openOtherUnsupportedFeature: () -> Unit,
    val openUploadToRepo: (RepositoryURI) -> Unit,
    val openDownloadFromRepo: (RepositoryURI) -> Unit,
)

class StorageOperationsLaunchers(
    val openRenameStorage: (RenameStorageDialogViewModelInput) -> Unit,
    val openMarkAsLocal: (String) -> Unit,
    val openMarkAsExternal: (String) -> Unit,
)

class WalletOperationLaunchers(
    // True once the wallet is unlocked; otherwise opens the dialog that gets it there.
    val ensureUnlocked: suspend () -> Boolean,
    val showUnlockWallet: (onUnlocked: () -> Unit) -> Unit,
)
