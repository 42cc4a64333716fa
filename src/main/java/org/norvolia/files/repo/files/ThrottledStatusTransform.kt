/*
 * Collects the upstream status flow into the given collector through ThrottledStatusCollector, so
 * each value is forwarded then delayed; invoke returns once upstream completes.
 */
package org.norvolia.files.repo.files

import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.operations.StatusOperation
import org.norvolia.utils.loading.Loadable

internal class ThrottledStatusTransform(
    private val upstream: Flow<Loadable<StatusOperation.Result>>,
    private val throttle: Duration?,
) {
    suspend operator fun invoke(collector: FlowCollector<Loadable<StatusOperation.Result>>) {
        upstream.collect(ThrottledStatusCollector(collector, throttle))
    }
}
