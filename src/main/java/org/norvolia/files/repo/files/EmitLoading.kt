/*
 * Emits Loadable.Loading into a metadata collector as a single-call helper.
 */
package org.norvolia.files.repo.files

import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.utils.loading.Loadable

internal suspend fun FlowCollector<Loadable<RepositoryMetadata?>>.emitLoading() {
    emit(Loadable.Loading)
}
