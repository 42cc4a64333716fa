/*
 * Exposes repo.getFileSize as a plain function from a path string to a nullable size.
 */
package org.norvolia.files.repo.files

internal class FileSizeLookup(
    private val repo: FilesRepo,
) : (String) -> Long? {
    override fun invoke(path: String) = repo.getFileSize(path)
}
