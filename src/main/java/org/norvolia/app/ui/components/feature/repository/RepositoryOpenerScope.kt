/*
 * Wraps a single no-argument callback, openRepository.
 */
package org.norvolia.app.ui.components.feature.repository

class RepositoryOpenerScope(
    val openRepository: () -> Unit,
)
