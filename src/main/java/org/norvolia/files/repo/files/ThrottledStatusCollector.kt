/*
 * Forwards each status value to the wrapped collector, then suspends for the throttle duration
 * when one is set; a null throttle forwards without any delay.
 */
package org.norvolia.files.repo.files

import kotlin.time.Duration
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.operations.StatusOperation
import org.norvolia.utils.loading.Loadable

internal class ThrottledStatusCollector(
    private val collector: FlowCollector<Loadable<StatusOperation.Result>>,
    private val throttle: Duration?,
) : FlowCollector<Loadable<StatusOperation.Result>> {
    override suspend fun emit(value: Loadable<StatusOperation.Result>) {
        // Throws CancellationException before forwarding when the collecting coroutine is already
        // cancelled.
        currentCoroutineContext().ensureActive()

        collector.emit(value)

        // wait after each emission so downstream updates are rate-limited
        throttle?.let { delay(it) }
    }
}
