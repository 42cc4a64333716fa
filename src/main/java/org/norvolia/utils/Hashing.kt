/*
 * Hashes strings (as UTF-8) or bytes with SHA-256 and returns lowercase hex, two digits per byte.
 */
package org.norvolia.utils

import java.security.MessageDigest

fun String.sha256() = this.toByteArray(Charsets.UTF_8).sha256()

fun ByteArray.sha256() = hashString(this, "SHA-256")

private fun hashString(
    input: ByteArray,
    algorithm: String,
) = MessageDigest
    .getInstance(algorithm)
    .digest(input)
    .fold(
        "",
        { str, it -> str + "%02x".format(it) },
    )
