/*
 * Carries an associated archive with its display name and a list of details on other repositories.
 */
package org.norvolia.app.ui.views.home

import org.norvolia.app.core.domain.archives.AssociatedArchive
import org.norvolia.app.core.domain.repositories.Repository
import org.norvolia.app.core.domain.storages.StorageNamedReference
import org.norvolia.app.core.utils.identifiers.NamedRepositoryReference

class HomeArchiveNonLocalArchive(
    val archive: AssociatedArchive,
    val displayName: String,
    val otherRepositories: List<OtherRepositoryDetails>,
) {
    /**
     * Each entry ties a named repository reference to its storage's named reference and the
     * repository itself.
     */
    class OtherRepositoryDetails(
        val reference: NamedRepositoryReference,
        val storageReference: StorageNamedReference,
        val repository: Repository,
    )
}
