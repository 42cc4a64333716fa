/*
 * Small List helpers: run a block only when non-empty, or cap the length.
 */
package org.norvolia.utils.collections

inline fun <T> List<T>.ifNotEmpty(action: List<T>.() -> Unit) {
    if (isNotEmpty()) {
        action()
    }
}

fun <T> List<T>.limitSize(maxSize: Int): List<T> {
    // Returns a view backed by the receiver, not a copy; a negative maxSize makes subList throw.
    return subList(0, size.coerceAtMost(maxSize))
}
