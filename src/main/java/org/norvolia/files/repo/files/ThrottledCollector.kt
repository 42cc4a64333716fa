/*
 * Forwards each metadata value to the wrapped collector, then suspends for the throttle, if one is
 * set, before the upstream flow continues.
 */
package org.norvolia.files.repo.files

import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.utils.loading.Loadable

internal class ThrottledCollector(
    private val collector: FlowCollector<Loadable<RepositoryMetadata?>>,
    private val throttle: Duration?,
) : FlowCollector<Loadable<RepositoryMetadata?>> {
    override suspend fun emit(value: Loadable<RepositoryMetadata?>) {
        // Checks cancellation first, so a cancelled coroutine forwards nothing.
        currentCoroutineContext().ensureActive()

        collector.emit(value)

        if (throttle != null) {
            delay(throttle)
        }
    }
}
