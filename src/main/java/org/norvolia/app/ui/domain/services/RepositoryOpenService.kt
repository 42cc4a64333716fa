/*
 * Maps a repository URI to a flow of OptionalLoadable values, each wrapping a no-argument action.
 */
package org.norvolia.app.ui.domain.services

import kotlinx.coroutines.flow.Flow
import org.norvolia.app.core.utils.generics.OptionalLoadable
import org.norvolia.app.core.utils.identifiers.RepositoryURI

public interface RepositoryOpenService {
    public fun getRepositoryOpener(uri: RepositoryURI): Flow<OptionalLoadable<() -> Unit>>
}
