// Stand-in for the remote service, which can't be had here: a small gRPC server on the client's
// own method descriptors. It keeps each repository as a folder under its root (index, metadata
// and files, through FilesRepo) and accepts only the Basic credentials it was started with.
package org.norvolia.stubs

import io.grpc.Metadata
import io.grpc.Server
import io.grpc.ServerCall
import io.grpc.ServerCallHandler
import io.grpc.ServerInterceptor
import io.grpc.ServerInterceptors
import io.grpc.ServerServiceDefinition
import io.grpc.Status
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.ServerCalls
import io.grpc.stub.StreamObserver
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import kotlin.io.path.Path
import kotlinx.coroutines.runBlocking
import org.norvolia.files.repo.ArchiveFileInfo
import org.norvolia.files.repo.files.FilesRepo
import org.norvolia.files.repo.remote.grpc.RepositoryProtocol
import org.norvolia.files.repo.remote.grpc.RepositoryProtocol.Done
import org.norvolia.files.repo.remote.grpc.RepositoryProtocol.FileChunk
import org.norvolia.files.repo.remote.grpc.RepositoryProtocol.RepositoryRequest
import org.norvolia.files.repo.remote.grpc.chunkSize

/**
 * Starts the service on port, keeping repositories under root; blocks until stopped.
 */
fun main(args: Array<String>) {
    val server = startRemoteServiceStub(Path(args[0]), args[1].toInt(), args[2], args[3])
    println("Remote service stand-in on port ${server.port}, repositories in ${args[0]}")
    server.awaitTermination()
}

fun startRemoteServiceStub(
    root: Path,
    port: Int,
    username: String,
    password: String,
): Server {
    val repositories = mutableMapOf<String, FilesRepo>()

    // A repository is made on first use of its name.
    fun repo(name: String): FilesRepo =
        synchronized(repositories) {
            repositories.getOrPut(name) {
                val folder = root.resolve(name)
                Files.createDirectories(folder)
                if (FilesRepo.isRepository(folder)) FilesRepo(folder) else FilesRepo.init(folder)
            }
        }

    fun <Q, R> unary(handle: suspend (Q) -> R) =
        ServerCalls.asyncUnaryCall<Q, R> { request, response ->
            try {
                response.onNext(runBlocking { handle(request) })
                response.onCompleted()
            } catch (e: Exception) {
                response.onError(Status.INTERNAL.withDescription(e.message).asException())
            }
        }

    val service =
        ServerServiceDefinition
            .builder(RepositoryProtocol.SERVICE)
            .addMethod(RepositoryProtocol.index, unary { r: RepositoryRequest -> repo(r.repository).index() })
            .addMethod(
                RepositoryProtocol.getMetadata,
                unary { r: RepositoryRequest -> repo(r.repository).getMetadata() },
            ).addMethod(
                RepositoryProtocol.putMetadata,
                unary { r: RepositoryRequest -> repo(r.repository).updateMetadata { r.metadata!! }.let { Done() } },
            ).addMethod(
                RepositoryProtocol.move,
                unary { r: RepositoryRequest ->
                    repo(r.repository).move(r.filename, r.to).let { Done() }
                },
            ).addMethod(
                RepositoryProtocol.delete,
                unary { r: RepositoryRequest ->
                    repo(r.repository).delete(r.filename).let { Done() }
                },
            ).addMethod(
                RepositoryProtocol.open,
                ServerCalls.asyncServerStreamingCall { r: RepositoryRequest, response: StreamObserver<FileChunk> ->
                    try {
                        val (info, stream) = runBlocking { repo(r.repository).open(r.filename) }
                        response.onNext(FileChunk(length = info.length, checksumSha256 = info.checksumSha256))
                        stream.use {
                            val buf = ByteArray(chunkSize)
                            var read = it.read(buf)
                            while (read != -1) {
                                response.onNext(FileChunk(data = Base64.getEncoder().encodeToString(buf.copyOf(read))))
                                read = it.read(buf)
                            }
                        }
                        response.onCompleted()
                    } catch (e: Exception) {
                        response.onError(Status.NOT_FOUND.withDescription(e.message).asException())
                    }
                },
            ).addMethod(
                RepositoryProtocol.save,
                ServerCalls.asyncClientStreamingCall { response: StreamObserver<Done> ->
                    object : StreamObserver<FileChunk> {
                        var header: FileChunk? = null
                        val body = ByteArrayOutputStream()

                        override fun onNext(value: FileChunk) {
                            if (header == null) header = value else body.write(Base64.getDecoder().decode(value.data))
                        }

                        // The client gave up: nothing is saved.
                        override fun onError(t: Throwable) {}

                        override fun onCompleted() {
                            val file = header!!
                            try {
                                runBlocking {
                                    repo(file.repository).save(
                                        file.filename,
                                        ArchiveFileInfo(file.length!!, file.checksumSha256!!),
                                        body.toByteArray().inputStream(),
                                    )
                                }
                                response.onNext(Done())
                                response.onCompleted()
                            } catch (e: Exception) {
                                response.onError(Status.FAILED_PRECONDITION.withDescription(e.toString()).asException())
                            }
                        }
                    }
                },
            ).build()

    val expected = "Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray())
    val authorization = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER)
    val checkCredentials =
        object : ServerInterceptor {
            override fun <Q, R> interceptCall(
                call: ServerCall<Q, R>,
                headers: Metadata,
                next: ServerCallHandler<Q, R>,
            ): ServerCall.Listener<Q> {
                if (headers.get(authorization) != expected) {
                    call.close(Status.UNAUTHENTICATED.withDescription("Wrong username or password"), Metadata())
                    return object : ServerCall.Listener<Q>() {}
                }
                return next.startCall(call, headers)
            }
        }

    return NettyServerBuilder
        .forAddress(InetSocketAddress("127.0.0.1", port))
        .addService(ServerInterceptors.intercept(service, checkCredentials))
        .build()
        .start()
}
