/*
 * Serializable wrapper holding the set of persisted per-repository credentials.
 */
package org.norvolia.app.core.persistence.credentials

import kotlinx.serialization.Serializable

@Serializable
data class Credentials(
    val repositoryCredentials: Set<CredentialsInProtectedDataStore.PersistedRepositoryCredentials>,
)
