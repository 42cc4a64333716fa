/*
 * Identifies the file system a folder lives on by its mount point, builds that storage's uri, and
 * tells whether a file system is mounted at a path.
 */
package org.norvolia.app.core.persistence.drivers.filesystem

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists

enum class FileSystemStorageType {
    LOCAL,
    EXTERNAL,
}

/**
 * A folder's storage is the file system it lives on, named by its mount point.
 */
fun mountPointOf(path: Path): Path {
    val store = Files.getFileStore(path)
    var root = path.toAbsolutePath()
    // Climbs while the parent is on the same file store. For example, /mnt/disk/photos on a drive
    // mounted at /mnt/disk stops at /mnt/disk.
    while (root.parent != null && Files.getFileStore(root.parent) == store) {
        root = root.parent
    }
    return root
}

fun fileSystemStorageUri(mountPoint: Path) = "filesystem:$mountPoint"

/**
 * True while a file system is mounted at path, so a drive's empty mount folder doesn't count; the
 * root always is one.
 */
fun isMountPoint(path: Path) =
    path.exists() && (path.parent == null || Files.getFileStore(path) != Files.getFileStore(path.parent))
