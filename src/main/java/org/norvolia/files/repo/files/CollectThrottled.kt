/*
 * Collects the source flow into this collector through ThrottledCollector, which pauses for the
 * throttle after each value; a null throttle means no pause.
 */
package org.norvolia.files.repo.files

import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.utils.loading.Loadable

internal suspend fun FlowCollector<Loadable<RepositoryMetadata?>>.collectThrottled(
    source: Flow<Loadable<RepositoryMetadata?>>,
    throttle: Duration?,
) {
    source.collect(ThrottledCollector(this, throttle))
}
