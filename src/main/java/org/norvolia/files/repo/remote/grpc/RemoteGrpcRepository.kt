/*
 * Serves one named repository from a remote service over gRPC, using one shared channel that
 * attaches the same authorization header to every call. Each operation becomes a unary,
 * server-streaming or client-streaming call, and blocking calls run on the IO dispatcher so
 * callers only suspend. Each successful save, move or delete re-reads the index, which republishes
 * it to the index state flow. Each metadata write bumps a counter that makes metadata collectors
 * read again. File bodies travel as Base64 text chunks, and opening a file decodes them back into
 * one byte stream.
 */
package org.norvolia.files.repo.remote.grpc

import io.grpc.CallOptions
import io.grpc.ManagedChannelBuilder
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.stub.ClientCalls
import io.grpc.stub.MetadataUtils
import io.grpc.stub.StreamObserver
import java.io.InputStream
import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import org.norvolia.files.repo.ArchiveFileInfo
import org.norvolia.files.repo.Repo
import org.norvolia.files.repo.RepoIndex
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.utils.loading.Loadable
import org.norvolia.utils.loading.mapToLoadable

/**
 * Raw bytes read per upload message; Base64 grows a full chunk of 65536 bytes to 87384 characters,
 * which is 21846 groups of 4.
 */
val chunkSize = 64 * 1024

/**
 * A repository on the remote service, over gRPC; credentials go as a Basic authorization header.
 */
class RemoteGrpcRepository(
    address: String,
    private val name: String,
    options: Options,
) : Repo,
    AutoCloseable {
    /**
     * Built once and used by every call; unless insecure is set it keeps the builder's default
     * transport security.
     */
    private val channel =
        ManagedChannelBuilder
            .forTarget(address)
            .apply { if (options.insecure) usePlaintext() }
            .intercept(
                MetadataUtils.newAttachHeadersInterceptor(
                    Metadata().apply {
                        options.credentials?.let {
                            // For username a and password b, the text a:b encodes to YTpi and is
                            // sent as Basic YTpi; with null credentials no header is added.
                            val token =
                                Base64.getEncoder().encodeToString("${it.username}:${it.password}".toByteArray())
                            put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "Basic $token")
                        }
                    },
                ),
            ).build()

    /**
     * Stays Loading until the first successful index call, which every mutating method makes after
     * it succeeds.
     */
    private val indexState = MutableStateFlow<Loadable<RepoIndex>>(Loadable.Loading)
    /**
     * Counts metadata writes; each new value re-runs the metadata read for current collectors.
     */
    private val metadataVersion = MutableStateFlow(0)

    private fun request(
        filename: String = "",
        to: String = "",
        metadata: RepositoryMetadata? = null,
    ) = RepositoryProtocol.RepositoryRequest(name, filename, to, metadata)

    /**
     * Runs a blocking unary call off the caller's thread; a failed call surfaces as the exception
     * thrown by blockingUnaryCall.
     */
    private suspend fun <Q, R> unary(
        method: MethodDescriptor<Q, R>,
        request: Q,
        options: CallOptions = CallOptions.DEFAULT,
    ): R = withContext(Dispatchers.IO) { ClientCalls.blockingUnaryCall(channel, method, options, request) }

    override val indexFlow: StateFlow<Loadable<RepoIndex>> = indexState

    override suspend fun index(): RepoIndex =
        unary(RepositoryProtocol.index, request()).also { indexState.value = Loadable.Loaded(it) }

    override suspend fun getMetadata(): RepositoryMetadata = unary(RepositoryProtocol.getMetadata, request())

    // Collected again when the service is seen back: reconnect at once, not after a grown backoff,
    // and wait a little for the connection rather than fail on the one that was lost.
    override val metadataFlow: Flow<Loadable<RepositoryMetadata>> =
        metadataVersion
            .onStart { channel.resetConnectBackoff() }
            .mapToLoadable("Cannot read metadata of $name") {
                // Waits for a ready connection instead of failing at once, but gives up after 5
                // seconds.
                val reconnecting = CallOptions.DEFAULT.withWaitForReady().withDeadlineAfter(5, TimeUnit.SECONDS)
                unary(RepositoryProtocol.getMetadata, request(), reconnecting)
            }

    /**
     * Reads, transforms and writes back the whole metadata; the version is bumped only after the
     * write returns, so a failed write triggers no re-read.
     */
    override suspend fun updateMetadata(transform: (RepositoryMetadata) -> RepositoryMetadata) {
        unary(RepositoryProtocol.putMetadata, request(metadata = transform(getMetadata())))
        metadataVersion.value++
    }

    override suspend fun open(filename: String): Pair<ArchiveFileInfo, InputStream> =
        withContext(Dispatchers.IO) {
            val chunks =
                ClientCalls.blockingServerStreamingCall(
                    channel,
                    RepositoryProtocol.open,
                    CallOptions.DEFAULT,
                    request(filename),
                )
            // The first streamed message must carry length and checksum, or the non-null
            // assertions throw; its data also starts the returned stream.
            val first = chunks.next()
            ArchiveFileInfo(first.length!!, first.checksumSha256!!) to ChunkInputStream(first, chunks)
        }

    override suspend fun save(
        filename: String,
        info: ArchiveFileInfo,
        stream: InputStream,
        monitor: (Long) -> Unit,
    ) {
        // Completed by the response observer when the server finishes or fails, and awaited only
        // after every chunk is sent.
        val done = CompletableDeferred<Unit>()
        val requests =
            ClientCalls.asyncClientStreamingCall(
                channel.newCall(RepositoryProtocol.save, CallOptions.DEFAULT),
                object : StreamObserver<RepositoryProtocol.Done> {
                    override fun onNext(value: RepositoryProtocol.Done) {}

                    override fun onError(t: Throwable) {
                        done.completeExceptionally(t)
                    }

                    override fun onCompleted() {
                        done.complete(Unit)
                    }
                },
            )
        try {
            withContext(Dispatchers.IO) {
                // The header message names repository and file and declares length and checksum
                // before any data.
                requests.onNext(RepositoryProtocol.FileChunk(name, filename, info.length, info.checksumSha256))
                val buf = ByteArray(chunkSize)
                var sent = 0L
                var read = stream.read(buf)
                while (read != -1) {
                    // Lets cancellation stop the upload between chunks; the exception it throws
                    // reaches the catch below.
                    ensureActive()
                    // copyOf(read) keeps only the bytes filled this time, so a final 10-byte read
                    // sends 10 bytes, not the whole buffer.
                    val data = Base64.getEncoder().encodeToString(buf.copyOf(read))
                    requests.onNext(RepositoryProtocol.FileChunk(data = data))
                    sent += read
                    // Receives the running total of raw bytes, for example 65536 and then 131072.
                    monitor(sent)
                    read = stream.read(buf)
                }
                requests.onCompleted()
            }
        } catch (e: Throwable) {
            // The server drops what it got of a call that ends in an error.
            requests.onError(e)
            throw e
        }
        // Returns once the server completes the call; a server error is rethrown here.
        done.await()
        // Refreshes the index state so it includes the saved file.
        index()
    }

    override suspend fun move(
        from: String,
        to: String,
    ) {
        unary(RepositoryProtocol.move, request(from, to))
        index()
    }

    override suspend fun delete(filename: String) {
        unary(RepositoryProtocol.delete, request(filename))
        index()
    }

    // Shuts the channel down; an unused channel left to the garbage collector logs an error.
    override fun close() {
        channel.shutdown()
    }
}

/**
 * Presents the streamed chunks as one byte stream, pulling and decoding the next message only when
 * reading reaches it.
 */
private class ChunkInputStream(
    first: RepositoryProtocol.FileChunk,
    private val chunks: Iterator<RepositoryProtocol.FileChunk>,
) : InputStream() {
    private var current = Base64.getDecoder().decode(first.data)
    private var position = 0

    /**
     * Advances past used-up and empty chunks; returns false only when the iterator has no more
     * messages.
     */
    private fun fill(): Boolean {
        while (position >= current.size) {
            if (!chunks.hasNext()) return false
            current = Base64.getDecoder().decode(chunks.next().data)
            position = 0
        }
        return true
    }

    /**
     * Masks the signed byte so a byte of -1 comes back as 255 and stays distinct from the end
     * marker -1.
     */
    override fun read(): Int = if (fill()) current[position++].toInt() and 0xff else -1

    override fun read(
        b: ByteArray,
        off: Int,
        len: Int,
    ): Int {
        if (!fill()) return -1
        // Copies at most what is left of the current chunk, so a call can return fewer than len
        // bytes before the end.
        val n = minOf(len, current.size - position)
        System.arraycopy(current, position, b, off, n)
        position += n
        return n
    }
}
