/*
 * Pairs an association group's id with its name as a value that kotlinx serialization can encode
 * and decode.
 */
package org.norvolia.files.repo

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAssociationGroup(
    val id: String,
    val name: String,
)
