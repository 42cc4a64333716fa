/*
 * Answers every request to open a repository with a one-value flow holding NotAvailable, whatever
 * the URI, so no opener is ever offered.
 */
package org.norvolia.app.ui.domain.services

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.norvolia.app.core.utils.generics.OptionalLoadable
import org.norvolia.app.core.utils.identifiers.RepositoryURI

/**
 * Gets no services, so it can't resolve a repository to launch: none is available.
 */
class AndroidRepositoryOpenService : RepositoryOpenService {
    override fun getRepositoryOpener(uri: RepositoryURI): Flow<OptionalLoadable<() -> Unit>> =
        flowOf(OptionalLoadable.NotAvailable)
}
