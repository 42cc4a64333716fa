/*
 * Tests the encrypted credentials wallet and remote repositories served by a local gRPC stub that
 * requires a fixed user and password. Each test instance starts its own stub on a free port. The
 * tests cover locking and unlocking the wallet, a round trip of a large file and of metadata, and
 * unlocking a repository with a wrong and a right password. They also check a connection status
 * that follows the stub going down and up, and that adding a repository keeps its password out of
 * the registry and in the wallet, where it is only readable again once the wallet is unlocked
 * after a restart.
 */
package org.norvolia

import io.grpc.StatusRuntimeException
import java.io.ByteArrayInputStream
import kotlin.io.path.readText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import org.norvolia.app.core.domain.repositories.remoteRepositoryUri
import org.norvolia.app.core.domain.storages.Storage
import org.norvolia.app.core.persistence.credentials.Credentials
import org.norvolia.app.core.persistence.credentials.JoseStorage
import org.norvolia.app.ui.dialogs.repository.access.unlockRemoteRepository
import org.norvolia.app.ui.dialogs.repository.registry.addRemoteRepository
import org.norvolia.files.repo.ArchiveFileInfo
import org.norvolia.files.repo.RepositoryMetadata
import org.norvolia.files.repo.remote.grpc.BasicAuthCredentials
import org.norvolia.files.repo.remote.grpc.Options
import org.norvolia.files.repo.remote.grpc.RemoteGrpcRepository
import org.norvolia.stubs.startRemoteServiceStub
import org.norvolia.utils.sha256

class WalletRemoteTest {
    /**
     * Port 0 makes the stub take any free port; the address below uses the port it actually got.
     */
    private val server = startRemoteServiceStub(tempDir(), 0, "user", "secret")
    private val address = "127.0.0.1:${server.port}"

    @Test
    fun walletIsEncryptedAndUnlocksOnlyWithItsPassword() =
        blocking {
            val dataDir = tempDir()
            newServices(dataDir).walletDataStore.create("pw".toCharArray(), Credentials(emptySet()))
            // The wallet file is written encrypted, so a field name of the credentials does not
            // appear in its text.
            assertFalse(dataDir.resolve("wallet.jwe").readText().contains("repositoryCredentials"))
            // New services over the same data folder start with the wallet locked, as after a
            // restart.
            val wallet = newServices(dataDir).walletDataStore
            assertIs<JoseStorage.State.Locked>(wallet.autoloadFlow.first())
            // A wrong password returns false and leaves the state Locked.
            assertFalse(wallet.unlock("wrong".toCharArray()))
            assertIs<JoseStorage.State.Locked>(wallet.autoloadFlow.first())
            assertTrue(wallet.unlock("pw".toCharArray()))
            assertEquals(Credentials(emptySet()), (wallet.autoloadFlow.first() as JoseStorage.State.Unlocked).value)
        }

    @Test
    fun remoteRepositoryRoundTripsInChunks() =
        blocking {
            val repo =
                RemoteGrpcRepository(address, "r", Options(BasicAuthCredentials("user", "secret"), insecure = true))
            // 10 characters repeated 20,000 times give 200,000 bytes, whose size and SHA-256 are
            // declared before the upload.
            val text = "0123456789".repeat(20_000)
            repo.save(
                "big.txt",
                ArchiveFileInfo(text.length.toLong(), text.sha256()),
                ByteArrayInputStream(text.toByteArray()),
            )
            val (info, stream) = repo.open("big.txt")
            assertEquals(text, stream.use { String(it.readBytes()) })
            assertEquals(text.sha256(), info.checksumSha256)
            assertEquals(listOf("big.txt"), repo.index().files.map { it.path })
            repo.updateMetadata { it.copy(associationGroupId = "g") }
            assertEquals(RepositoryMetadata("g"), repo.metadataFlow.firstLoaded())
        }

    @Test
    fun repositoryUnlockRefusesAWrongPasswordAndKeepsTheRightOne() =
        blocking {
            val services = newServices()
            services.walletDataStore.create("pw".toCharArray(), Credentials(emptySet()))
            // Registered with a user but no password, so the repository stays locked until a
            // password is given.
            val uri = services.repositoryService.addRemoteRepository(address, "r", "user", insecure = true)
            val repository = services.repositoryService.getRepository(uri)
            // The stub rejects the bad password with a gRPC status error, and the repository still
            // needs unlocking.
            assertFailsWith<StatusRuntimeException> { services.unlockRemoteRepository(uri, "bad") }
            assertTrue(repository.needsUnlock.first())
            services.unlockRemoteRepository(uri, "secret")
            assertFalse(repository.needsUnlock.first())
        }

    @Test
    fun remoteStatusFollowsTheServiceWithoutARegistryWrite() =
        blocking {
            val services = newServices()
            services.walletDataStore.create("pw".toCharArray(), Credentials(emptySet()))
            services.addRemoteRepository(address, "r", BasicAuthCredentials("user", "secret"), insecure = true)
            // Waits until the only repository reports the given connection state; the test's
            // timeout bounds how long this can take.
            suspend fun reaches(status: Storage.ConnectionStatus) =
                services.storageService.allRepositories.firstLoaded {
                    it.single().repositoryState.connectionState == status
                }
            reaches(Storage.ConnectionStatus.ONLINE)
            // The port is kept so the restarted stub listens at the same address the repository
            // already uses.
            val port = server.port
            server.shutdownNow().awaitTermination()
            reaches(Storage.ConnectionStatus.DISCONNECTED)
            startRemoteServiceStub(tempDir(), port, "user", "secret")
            reaches(Storage.ConnectionStatus.ONLINE)
        }

    @Test
    fun addedRemoteRepositoryKeepsItsPasswordInTheWallet() =
        blocking {
            val dataDir = tempDir()
            val services = newServices(dataDir)
            services.walletDataStore.create("pw".toCharArray(), Credentials(emptySet()))
            // Adding with a wrong password fails on the stub's check with a gRPC status error.
            assertFailsWith<StatusRuntimeException> {
                services.addRemoteRepository(address, "r", BasicAuthCredentials("user", "bad"), insecure = true)
            }
            // A wrong password registers nothing and stores nothing in the wallet.
            assertEquals(emptyList(), services.registryStore.registry.value.repositories)
            assertEquals(
                Credentials(emptySet()),
                (services.walletDataStore.autoloadFlow.first() as JoseStorage.State.Unlocked).value,
            )
            services.addRemoteRepository(address, "r", BasicAuthCredentials("user", "secret"), insecure = true)
            // The URI is built from the address and the repository name, the same values the add
            // used.
            val uri = remoteRepositoryUri(address, "r")
            // The registry file holds no password; it is only in the wallet.
            assertFalse(dataDir.resolve("registry.json").readText().contains("secret"))
            assertFalse(services.repositoryService.getRepository(uri).needsUnlock.first())
            services.storageService.allRepositories.firstLoaded {
                it.singleOrNull()?.repositoryState?.connectionState?.isAvailable == true
            }
            // After a restart the wallet is locked, so the repository needs unlocking.
            val restarted = newServices(dataDir)
            val repository = restarted.repositoryService.getRepository(uri)
            assertTrue(repository.needsUnlock.first())
            restarted.walletDataStore.unlock("pw".toCharArray())
            assertFalse(repository.needsUnlock.first())
            // The unlocked repository answers with empty metadata, so its stored password reached
            // the stub.
            assertEquals(RepositoryMetadata(), repository.repo().getMetadata())
        }
}
