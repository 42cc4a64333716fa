/*
 * Wraps a status failure as Loadable.Failed, prefixing the configured message and falling back to
 * toString() when the throwable has no message; the original throwable is kept as the cause.
 */
package org.norvolia.files.repo.files

import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.operations.StatusOperation
import org.norvolia.utils.loading.Loadable

internal class StatusFailureHandler(
    private val message: String,
) {
    suspend operator fun invoke(
        collector: FlowCollector<Loadable<StatusOperation.Result>>,
        e: Throwable,
    ) {
        collector.emit(
            Loadable.Failed(
                RuntimeException("$message: ${e.message ?: e.toString()}", e),
            ),
        )
    }
}
