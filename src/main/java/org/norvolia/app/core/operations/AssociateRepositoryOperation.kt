/*
 * Declares an operation that gives the repository bound by its Factory a shared association group,
 * returning an ExecutionOutcome instead of throwing.
 */
package org.norvolia.app.core.operations

import kotlinx.coroutines.CoroutineScope
import org.norvolia.app.core.utils.generics.ExecutionOutcome
import org.norvolia.app.core.utils.identifiers.RepositoryURI

interface AssociateRepositoryOperation {
    /**
     * Either join an existing archive group by its ID, or pair with another repository under a new
     * group.
     */
    sealed interface Target {
        data class UnassociatedRepository(
            val repositoryURI: RepositoryURI,
        ) : Target

        data class Archive(
            val associatedArchiveId: String,
        ) : Target
    }

    suspend fun execute(target: Target): ExecutionOutcome

    interface Factory {
        fun create(
            scope: CoroutineScope,
            uri: RepositoryURI,
        ): AssociateRepositoryOperation
    }
}
