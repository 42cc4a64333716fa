/*
 * Username and password pair for Basic authentication, serializable with kotlinx.serialization.
 */
package org.norvolia.files.repo.remote.grpc

import kotlinx.serialization.Serializable

@Serializable
data class BasicAuthCredentials(
    val username: String,
    val password: String,
)
