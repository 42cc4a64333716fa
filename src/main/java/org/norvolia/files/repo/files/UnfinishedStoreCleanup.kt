/*
 * Supports saves with two helpers: a list of files to delete if a save stops early, and a
 * streaming SHA-256 of a file on disk. A save registers the paths it writes in an
 * UnfinishedStoreCleanup. If it fails it calls runPremature to delete them; if it completes it
 * calls cancel so they stay.
 */
package org.norvolia.files.repo.files

import java.nio.file.Files
import java.nio.file.Path
import java.security.DigestInputStream
import java.security.MessageDigest

/**
 * Files written by a save that hasn't finished; they are deleted unless the save cancels this.
 */
class UnfinishedStoreCleanup {
    /**
     * A plain list with no locking, meant for use by one save at a time.
     */
    val files = mutableListOf<Path>()

    /**
     * Deletes each listed file, ignoring any already gone, then clears the list so a second call
     * does nothing.
     */
    fun runPremature() {
        files.forEach { Files.deleteIfExists(it) }
        files.clear()
    }

    /**
     * Forgets the files without deleting them.
     */
    fun cancel() {
        files.clear()
    }
}

/**
 * SHA-256 of the file as lowercase hex, read in a stream so large files fit in memory.
 */
fun computeChecksum(path: Path): String {
    val digest = MessageDigest.getInstance("SHA-256")
    DigestInputStream(Files.newInputStream(path), digest).use { input ->
        val buf = ByteArray(1024 * 1024)
        while (input.read(buf) != -1) {
            // Reading is all the digest needs.
        }
    }
    // Each byte is printed as two hex digits, negative bytes included, so 32 bytes give 64
    // characters. For example, byte 10 gives "0a".
    return digest.digest().joinToString("") { "%02x".format(it) }
}
