/*
 * Reads and writes repository credentials kept in the encrypted wallet storage. credentialsFlow
 * follows the wallet's state and yields the entry for one uri. store replaces any entry for the
 * same uri, and it needs an unlocked wallet, as the storage's update does.
 */
package org.norvolia.app.core.persistence.credentials

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import org.norvolia.app.core.utils.identifiers.RepositoryURI

/**
 * Repository passwords kept in the wallet.
 */
class CredentialsInProtectedDataStore(
    private val storage: JoseStorage<Credentials>,
) {
    @Serializable
    data class PersistedRepositoryCredentials(
        val repositoryURI: RepositoryURI,
        val username: String,
        val password: String,
    )

    /**
     * Null while the wallet is locked or holds nothing for uri.
     */
    fun credentialsFlow(uri: RepositoryURI): Flow<PersistedRepositoryCredentials?> =
        storage.autoloadFlow.map { state ->
            (state as? JoseStorage.State.Unlocked)?.value?.repositoryCredentials?.firstOrNull {
                it.repositoryURI == uri
            }
        }

    suspend fun store(credentials: PersistedRepositoryCredentials) =
        storage.update { wallet ->
            wallet.copy(
                repositoryCredentials =
                    wallet.repositoryCredentials.filter { it.repositoryURI != credentials.repositoryURI }.toSet() +
                        credentials,
            )
        }
}
