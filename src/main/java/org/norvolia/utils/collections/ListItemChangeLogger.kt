/*
 * Compares each new snapshot of items with the last one and prints which items were added or
 * removed, under the given name.
 */
package org.norvolia.utils.collections

class ListItemChangeLogger<T>(
    val name: String,
) {
    /**
     * The previous snapshot. It starts empty, so the first call reports every item as new.
     */
    var knownItems = setOf<T>()

    fun onNewItems(latestItems: Iterable<T>) {
        // Set difference ignores order and duplicates, so reordering alone reports "no changes".
        val latestItemsSet = latestItems.toSet()
        val newItems = latestItemsSet - knownItems
        val removedItems = knownItems - latestItemsSet

        if (newItems.isEmpty() && removedItems.isEmpty()) {
            println("$name: no changes")
        } else {
            println(
                """$name:${newItems.toBulletList("new")}${removedItems.toBulletList("removed")}""",
            )
        }

        // Replaced only after printing, so each call diffs against the call before it.
        knownItems = latestItemsSet
    }
}

private fun <T> Iterable<T>.toBulletList(action: String) =
    this.joinToString(separator = "") { item -> "\n * $action: $item" }
