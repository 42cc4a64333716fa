/*
 * Copies a stream into a newly created file, checks its SHA-256 against the archive info, then
 * stores that checksum in the index. Before writing, the destination is registered with the
 * in-progress handler and an UnfinishedStoreCleanup. If anything throws, the cleanup runs and the
 * throwable is rethrown. On success the cleanup is cancelled first. Both paths call
 * cleanupAfterSave under NonCancellable, so onEnd is reached even after a cancellation.
 */
package org.norvolia.files.repo.files

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import kotlin.io.path.createParentDirectories
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.norvolia.files.exceptions.ChecksumMismatch
import org.norvolia.files.exceptions.DestinationExists
import org.norvolia.files.repo.ArchiveFileInfo

internal suspend fun saveStream(
    repo: FilesRepo,
    dstPath: Path,
    filename: String,
    info: ArchiveFileInfo,
    stream: InputStream,
    monitor: (fileSize: Long) -> Unit,
) {
    dstPath.createParentDirectories()

    val channel =
        try {
            // CREATE_NEW fails on an existing file, so nothing is overwritten; that failure
            // becomes DestinationExists.
            FileChannel.open(dstPath, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)
        } catch (e: FileAlreadyExistsException) {
            throw DestinationExists(filename, cause = e)
        }

    var cleanup = UnfinishedStoreCleanup()
    try {
        repo.inProgressHandler.onStart(dstPath)

        // Registered first, so any later failure lets the cleanup act on the partly written file.
        cleanup.files.add(dstPath)

        println("copy to start: $dstPath")
        channel.use { ch ->
            var actualOffset = 0L
            var reportedOffset = 0L

            val buf = ByteArray(2 * 1024 * 1024) // 2MiB
            var read = stream.read(buf)

            while (read != -1) {
                // The cancellation check runs once per chunk, so a cancelled copy stops between
                // writes and goes through the catch below.
                currentCoroutineContext().ensureActive()

                ch.write(ByteBuffer.wrap(buf, 0, read))
                actualOffset += read

                read = stream.read(buf)

                // The file is forced to disk and progress is reported once more than 25 MiB has
                // been written since the last report. With full 2 MiB reads, that first happens at
                // the 13th chunk, at 26 MiB.
                if (actualOffset - reportedOffset > 25 * 1024 * 1024) {
                    ch.force(false)
                    monitor(actualOffset)
                    reportedOffset = actualOffset
                }
            }
            // The final force also flushes metadata. The last monitor call reports the total size,
            // which is 0 for an empty stream.
            ch.force(true)
            monitor(actualOffset)
        }
        println("copy to end: $dstPath")

        // The checksum is taken from the written file, so it covers what actually reached disk.
        val checksum = computeChecksum(dstPath)

        if (checksum != info.checksumSha256) {
            throw ChecksumMismatch(info.checksumSha256, checksum)
        }

        repo.indexStore.storeChecksumForSave(cleanup, filename, info.checksumSha256)
        // Reached only after the checksum matched and was stored, so a failing store still leaves
        // the cleanup active for the catch.
        cleanup.cancel()
    } catch (t: Throwable) {
        // NonCancellable lets the suspending cleanup finish even when the throwable is a
        // cancellation.
        withContext(NonCancellable) {
            cleanupAfterSave(cleanup, repo, dstPath)
        }

        throw t
    }

    withContext(NonCancellable) {
        cleanupAfterSave(cleanup, repo, dstPath)
    }
}
