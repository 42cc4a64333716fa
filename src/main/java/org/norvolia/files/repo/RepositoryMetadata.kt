/*
 * Holds an optional association group id, which defaults to null when the field is absent from
 * decoded input.
 */
package org.norvolia.files.repo

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryMetadata(
    val associationGroupId: String? = null,
)
