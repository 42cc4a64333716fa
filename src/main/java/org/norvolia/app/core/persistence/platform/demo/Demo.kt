/*
 * Fixed storage and repository references used only as sample values; nothing here reads or writes
 * the registry.
 */
package org.norvolia.app.core.persistence.platform.demo

import org.norvolia.app.core.domain.storages.StorageNamedReference
import org.norvolia.app.core.utils.identifiers.RepositoryURI

/**
 * Preview data only: a Documents repository on a laptop's SSD.
 */
object documentsInLaptopSSD {
    val storage = StorageNamedReference(uri = "filesystem:/", displayName = "Laptop SSD")
    val uri = RepositoryURI("file:///home/you/Documents")
}
