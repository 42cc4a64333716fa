/*
 * Formats an old and new path as one string, leaving shared text plain and passing only the
 * changed parts through colorFunc. splitDirName breaks each path at its last slash, and pathDiff
 * then wraps the differing directory middle and the changed name.
 */
package org.norvolia.util.strings

// Renders a path change compactly, marking only the differing parts of the directory and name.
fun pathDiff(
    old: String,
    new: String,
    colorFunc: (String) -> String,
): String {
    var (oldDir, oldName) = splitDirName(old)
    var (newDir, newName) = splitDirName(new)

    if (oldDir == "" && newDir == "") {
        oldDir = ""
    } else {
        if (oldDir != newDir) {
            // For example, dirs "a/b/" and "a/c/" give prefix "a/", rests "b/" and "c/", and
            // suffix "/", so the result is "a/{b -> c}/".
            val prefix = oldDir.commonPrefixWith(newDir)
            val oldRest = oldDir.removePrefix(prefix)
            val newRest = newDir.removePrefix(prefix)
            val suffix = oldRest.commonSuffixWith(newRest)
            oldDir = "$prefix${colorFunc("{" + oldRest.removeSuffix(suffix) + " -> " + newRest.removeSuffix(suffix) + "}")}$suffix"
        }
    }

    val n =
        if (oldName == newName) {
            oldName
        } else if (oldDir == "") {
            colorFunc("$oldName -> $newName")
        } else {
            colorFunc("{$oldName -> $newName}")
        }
    return oldDir + n
}

fun splitDirName(fileName: String): Pair<String, String> {
    val i = fileName.lastIndexOf("/")
    return if (i == -1) {
        Pair("", fileName)
    } else {
        // Keeping the slash in the directory part lets concatenation rebuild the path.
        Pair(fileName.substring(0, i + 1), fileName.substring(i + 1))
    }
}
