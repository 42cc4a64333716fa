/*
 * Builds counts like "1 file" or "3 new files". Only a count of exactly one is singular, so zero
 * gives "0 files".
 */
package org.norvolia.utils

fun filesAutoPlural(
    items: Collection<*>,
    prefix: String = "",
): String = filesAutoPlural(items.size, prefix)

fun filesAutoPlural(
    count: Int,
    prefix: String = "",
): String =
    if (count == 1) {
        "$count ${prefix}file"
    } else {
        "$count ${prefix}files"
    }
