/*
 * Fetches a loader for the repository opener for a URI from the composition-local service and
 * branches on its current state. Content runs in a RepositoryOpenerScope only once loaded and
 * available; loading and failure both render nothing.
 */
package org.norvolia.app.ui.components.feature.repository

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.norvolia.app.core.utils.identifiers.RepositoryURI
import org.norvolia.app.ui.domain.wiring.localRepositoryOpenService
import org.norvolia.app.core.utils.generics.OptionalLoadable
import org.norvolia.app.ui.utils.collectAsState

@Composable
fun WithRepositoryOpener(
    uri: RepositoryURI,
    nonAvailable: @Composable () -> Unit = {},
    content: @Composable (RepositoryOpenerScope.() -> Unit),
) {
    val repoOpenService = localRepositoryOpenService.current

    // Keyed on service and URI, so recomposition reuses the loader and either changing creates a
    // new one.
    val openerLoader = remember(repoOpenService, uri) { repoOpenService.getRepositoryOpener(uri) }

    // Each state the loader emits triggers recomposition and a new branch choice.
    when (val opener = openerLoader.collectAsState().value) {
        is OptionalLoadable.Loading -> {
        }

        is OptionalLoadable.Failed -> {
        }

        is OptionalLoadable.NotAvailable -> {
            nonAvailable()
        }

        is OptionalLoadable.LoadedAvailable -> {
            RepositoryOpenerScope(opener.value).content()
        }
    }
}
