/*
 * Connection settings: optional Basic credentials, and whether to use plaintext instead of
 * transport security.
 */
package org.norvolia.files.repo.remote.grpc

data class Options(
    val credentials: BasicAuthCredentials?,
    val insecure: Boolean = false,
)
