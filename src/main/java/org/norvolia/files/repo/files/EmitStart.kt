/*
 * Emits the fixed "start" string into a string collector.
 */
package org.norvolia.files.repo.files

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<String>.emitStart() {
    emit("start")
}
