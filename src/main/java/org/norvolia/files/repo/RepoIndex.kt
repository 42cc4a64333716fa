/*
 * Holds serializable repository file entries, with lookup maps derived from the list when it is
 * built and never serialized.
 */
package org.norvolia.files.repo

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RepoIndex(
    val files: List<File>,
) {
    @Transient
    val byChecksumSha256: Map<String, List<File>> = files.groupBy { it.checksumSha256 }

    /**
     * associateBy keeps the last entry when paths repeat.
     */
    @Transient
    val byPath: Map<String, File> = files.associateBy { it.path }

    @Serializable
    data class File(
        val path: String,
        val size: Long?,
        val checksumSha256: String,
    )
}
