/*
 * Defines the gRPC methods of the remote repository service, with messages encoded as JSON by
 * kotlinx.serialization instead of protobuf. Every method name is prefixed with SERVICE, and both
 * client and server must use these same descriptors. Plain operations are unary calls that take a
 * RepositoryRequest. Open streams FileChunk replies from the server, and Save streams FileChunk
 * messages from the client and gets one Done.
 */
package org.norvolia.files.repo.remote.grpc

import io.grpc.MethodDescriptor
import java.io.InputStream
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.norvolia.files.repo.RepoIndex
import org.norvolia.files.repo.RepositoryMetadata

/**
 * The remote service's gRPC methods, with JSON messages; file bodies go in base64 chunks.
 */
object RepositoryProtocol {
    const val SERVICE = "norvolia.Repository"

    /**
     * One request shape serves every unary call. Each method reads only the fields it needs, and
     * the defaults cover the rest.
     */
    @Serializable
    data class RepositoryRequest(
        val repository: String,
        val filename: String = "",
        val to: String = "",
        val metadata: RepositoryMetadata? = null,
    )

    @Serializable
    data class FileChunk(
        val repository: String = "",
        val filename: String = "",
        // Only the first chunk of a file carries its length and checksum.
        val length: Long? = null,
        val checksumSha256: String? = null,
        val data: String = "",
    )

    @Serializable
    class Done

    private class JsonMarshaller<T>(
        private val serializer: KSerializer<T>,
    ) : MethodDescriptor.Marshaller<T> {
        /**
         * Encodes with the default Json, so fields left at their default values are omitted from
         * the message.
         */
        override fun stream(value: T): InputStream = Json.encodeToString(serializer, value).byteInputStream()

        /**
         * Reads the whole message into memory and decodes it as UTF-8 before parsing.
         */
        override fun parse(stream: InputStream): T =
            Json.decodeFromString(serializer, stream.readBytes().decodeToString())
    }

    private fun <Q, R> method(
        name: String,
        type: MethodDescriptor.MethodType,
        request: KSerializer<Q>,
        response: KSerializer<R>,
    ): MethodDescriptor<Q, R> =
        MethodDescriptor
            .newBuilder(JsonMarshaller(request), JsonMarshaller(response))
            .setType(type)
            .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE, name))
            .build()

    val index =
        method("Index", MethodDescriptor.MethodType.UNARY, RepositoryRequest.serializer(), RepoIndex.serializer())
    val getMetadata =
        method(
            "GetMetadata",
            MethodDescriptor.MethodType.UNARY,
            RepositoryRequest.serializer(),
            RepositoryMetadata.serializer(),
        )
    val putMetadata =
        method("PutMetadata", MethodDescriptor.MethodType.UNARY, RepositoryRequest.serializer(), Done.serializer())
    val move = method("Move", MethodDescriptor.MethodType.UNARY, RepositoryRequest.serializer(), Done.serializer())
    val delete = method("Delete", MethodDescriptor.MethodType.UNARY, RepositoryRequest.serializer(), Done.serializer())
    val open =
        method(
            "Open",
            MethodDescriptor.MethodType.SERVER_STREAMING,
            RepositoryRequest.serializer(),
            FileChunk.serializer(),
        )
    val save = method("Save", MethodDescriptor.MethodType.CLIENT_STREAMING, FileChunk.serializer(), Done.serializer())
}
