/*
 * Sends one Loadable.Loading value to the given status-result collector and nothing more, marking
 * work in progress.
 */
package org.norvolia.files.repo.files

import kotlinx.coroutines.flow.FlowCollector
import org.norvolia.files.operations.StatusOperation
import org.norvolia.utils.loading.Loadable

internal class LoadingStatusEmitter {
    suspend operator fun invoke(collector: FlowCollector<Loadable<StatusOperation.Result>>) {
        collector.emit(Loadable.Loading)
    }
}
