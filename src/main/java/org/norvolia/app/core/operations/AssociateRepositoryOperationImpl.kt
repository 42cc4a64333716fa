/*
 * Associates repositories by rewriting associationGroupId in their metadata. The source repository
 * is looked up once, when the instance is built. For an Archive target, execute copies that
 * archive's group ID onto the source. For an UnassociatedRepository target, it generates a random
 * UUID and writes it to the source and then the target. Any exception becomes a Failed outcome.
 */
package org.norvolia.app.core.operations

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import org.norvolia.app.core.domain.repositories.RepositoryService
import org.norvolia.app.core.utils.generics.ExecutionOutcome
import org.norvolia.app.core.utils.identifiers.RepositoryURI

internal class AssociateRepositoryOperationImpl(
    val scope: CoroutineScope,
    val repositoryService: RepositoryService,
    val uri: RepositoryURI,
) : AssociateRepositoryOperation {
    /**
     * Resolved at construction, so getRepository runs before any call to execute.
     */
    val repository = repositoryService.getRepository(uri)

    override suspend fun execute(target: AssociateRepositoryOperation.Target): ExecutionOutcome {
        try {
            if (target is AssociateRepositoryOperation.Target.Archive) {
                repository.updateMetadata { it.copy(associationGroupId = target.associatedArchiveId) }
            } else if (target is AssociateRepositoryOperation.Target.UnassociatedRepository) {
                // Both repositories get a freshly generated, shared association ID
                val newAssociatedArchiveId = UUID.randomUUID().toString()

                val targetUri = target.repositoryURI
                println("Update association ID of $uri and $targetUri to new $newAssociatedArchiveId")

                val targetRepository = repositoryService.getRepository(targetUri)

                repository.updateMetadata {
                    println("Updating $uri")
                    it.copy(associationGroupId = newAssociatedArchiveId)
                }
                // Runs only after the source update returns; if this update throws, the source
                // keeps the new ID and Failed is returned.
                targetRepository.updateMetadata {
                    println("Updating $targetUri")
                    it.copy(associationGroupId = newAssociatedArchiveId)
                }
            }

            return ExecutionOutcome.Success()
        } catch (e: Exception) {
            return ExecutionOutcome.Failed(e)
        }
    }
}
