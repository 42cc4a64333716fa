/*
 * Holds one serializable value in a password-encrypted file and publishes its lock state as a
 * flow. The state moves from NotInitialized to Locked or NotExisting on first collection, and to
 * Unlocked through create or unlock. update then transforms the value, encrypts it again with the
 * kept password and publishes it. A mutex orders create, unlock and update, so file writes and
 * state changes never interleave.
 */
package org.norvolia.app.core.persistence.credentials

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.PasswordBasedDecrypter
import com.nimbusds.jose.crypto.PasswordBasedEncrypter
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A JSON value kept in a file encrypted as JWE with a password-based key (PBES2).
 */
class JoseStorage<T>(
    private val file: Path,
    private val serializer: KSerializer<T>,
) {
    sealed interface State<out T> {
        data object NotInitialized : State<Nothing>

        data object NotExisting : State<Nothing>

        data object Locked : State<Nothing>

        data class Unlocked<T>(
            val value: T,
        ) : State<T>
    }

    val location = file.toString()
    private val mutex = Mutex()
    /**
     * Stays NotInitialized until autoloadFlow is collected or create or unlock runs.
     */
    private val state = MutableStateFlow<State<T>>(State.NotInitialized)

    // Kept while unlocked, to encrypt the updated value again.
    private var password: CharArray? = null

    /**
     * Looks at the file on first collection, so the state leaves NotInitialized by itself.
     */
    val autoloadFlow: Flow<State<T>> =
        state.onStart {
            if (state.value is State.NotInitialized) {
                // compareAndSet keeps the file check from overwriting a state that a concurrent
                // create or unlock has already set.
                state.compareAndSet(State.NotInitialized, if (file.exists()) State.Locked else State.NotExisting)
            }
        }

    suspend fun create(
        password: CharArray,
        value: T,
    ) = mutex.withLock {
        write(password, value)
        // The password and state change only after the file is written, so a failed write leaves
        // them as they were.
        this.password = password
        state.value = State.Unlocked(value)
    }

    /**
     * False for a wrong password; the storage then stays locked.
     */
    suspend fun unlock(password: CharArray): Boolean =
        mutex.withLock {
            // A missing or malformed file throws here instead of returning false.
            val jwe = withContext(Dispatchers.IO) { JWEObject.parse(file.readText()) }
            try {
                jwe.decrypt(PasswordBasedDecrypter(String(password)))
            } catch (e: JOSEException) {
                return false
            }
            this.password = password
            state.value = State.Unlocked(Json.decodeFromString(serializer, jwe.payload.toString()))
            true
        }

    suspend fun update(transform: (T) -> T) =
        mutex.withLock {
            // Throws while the storage is locked.
            val current = state.value as? State.Unlocked ?: throw IllegalStateException("The wallet is locked")
            val updated = transform(current.value)
            // password is set whenever the state is Unlocked, because only create and unlock
            // produce that state and both set it.
            write(password!!, updated)
            state.value = State.Unlocked(updated)
        }

    private suspend fun write(
        password: CharArray,
        value: T,
    ) = withContext(Dispatchers.IO) {
        val jwe =
            JWEObject(
                JWEHeader(JWEAlgorithm.PBES2_HS512_A256KW, EncryptionMethod.A256GCM),
                Payload(Json.encodeToString(serializer, value)),
            )
        // Derives the key from the password with a 16-byte salt and 100,000 iterations.
        jwe.encrypt(PasswordBasedEncrypter(String(password), 16, 100_000))
        file.parent.createDirectories()
        // The value is written to a sibling temporary file that then atomically replaces the real
        // one, so an interrupted write leaves either the old file or the new one, never a partial
        // file.
        val temporary = file.resolveSibling("${file.fileName}.tmp")
        temporary.writeText(jwe.serialize())
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }
}
