/*
 * Exceptions for the file layer: one for content whose checksum does not match, and one for a
 * write or move whose target already exists. Each keeps its values as properties and builds its
 * message from them.
 */
package org.norvolia.files.exceptions

class ChecksumMismatch(
    val expected: String,
    val actual: String,
) : Exception("Checksum mismatch: expected $expected, got $actual")

class DestinationExists(
    val filename: String,
    cause: Throwable? = null,
) : Exception("Destination already exists: $filename", cause)
