/*
 * Wraps a repository URI string that is serializable and prints as the bare string, and pairs one
 * with a display name.
 */
package org.norvolia.app.core.utils.identifiers

import kotlinx.serialization.Serializable

/**
 * Names one repository: file:///path for a folder, norvolia://host:port/name for a remote one.
 */
@Serializable
data class RepositoryURI(
    val uri: String,
) {
    override fun toString() = uri
}

data class NamedRepositoryReference(
    val uri: RepositoryURI,
    val displayName: String,
)
