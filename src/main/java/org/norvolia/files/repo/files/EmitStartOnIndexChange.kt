package org.norvolia.files.repo.files

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the fixed "start on index change" string into a string collector.
 */
internal suspend fun FlowCollector<String>.emitStartOnIndexChange() {
    emit("start on index change")
}
