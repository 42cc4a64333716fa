/*
 * Runs the premature cleanup only when files are still registered, then signals the in-progress
 * handler's onEnd for the destination in every case.
 */
package org.norvolia.files.repo.files

import java.nio.file.Path

internal fun cleanupAfterSave(
    cleanup: UnfinishedStoreCleanup,
    repo: FilesRepo,
    dstPath: Path,
) {
    if (cleanup.files.isNotEmpty()) {
        println("Not completed successfully, cleaning up: ${cleanup.files}")
        cleanup.runPremature()
    }
    repo.inProgressHandler.onEnd(dstPath)
}
