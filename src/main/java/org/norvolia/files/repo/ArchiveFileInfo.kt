/*
 * Pairs a file's byte length with its SHA-256 checksum string.
 */
package org.norvolia.files.repo

data class ArchiveFileInfo(
    val length: Long,
    val checksumSha256: String,
)
