/*
 * Creates association operations for a repository uri. Each operation is bound to the given scope
 * and shares the single RepositoryService held by this factory.
 */
package org.norvolia.app.core.operations

import kotlinx.coroutines.CoroutineScope
import org.norvolia.app.core.domain.repositories.RepositoryService
import org.norvolia.app.core.utils.identifiers.RepositoryURI

class AssociateRepositoryOperationFactory(
    private val repositoryService: RepositoryService,
) : AssociateRepositoryOperation.Factory {
    override fun create(
        scope: CoroutineScope,
        uri: RepositoryURI,
    ): AssociateRepositoryOperation = AssociateRepositoryOperationImpl(scope, repositoryService, uri)
}
