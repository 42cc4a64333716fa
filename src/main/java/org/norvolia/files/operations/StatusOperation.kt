/*
 * Holds the result of a repository status scan as two lists of paths.
 */
package org.norvolia.files.operations

object StatusOperation {
    /**
     * Paths relative to the repository root, '/'-separated: new ones are not in the index yet.
     */
    data class Result(
        val newFiles: List<String>,
        val existingFiles: List<String>,
    )
}
