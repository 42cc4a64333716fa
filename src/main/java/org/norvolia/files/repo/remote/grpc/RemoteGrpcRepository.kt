package org.norvolia.files.repo.remote.grpc

/**
 * Chunk size in bytes: 64 * 1024 = 65,536, a top-level constant.
 */
val chunkSize = 64 * 1024
