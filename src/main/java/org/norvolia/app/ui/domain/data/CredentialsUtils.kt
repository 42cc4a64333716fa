/*
 * Maps the credential storage's autoload state to whether it is Locked, both as a Flow and as a
 * Compose value.
 */
package org.norvolia.app.ui.domain.data

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.norvolia.app.core.persistence.credentials.Credentials
import org.norvolia.app.core.persistence.credentials.JoseStorage

fun JoseStorage<Credentials>.canUnlockFlow(): Flow<Boolean> =
    autoloadFlow.map {
        when (it) {
            is JoseStorage.State.Locked -> true
            else -> false
        }
    }

/**
 * Collection starts from null, so the first composition returns false until autoloadFlow emits.
 */
@Composable
fun JoseStorage<Credentials>.canUnlock(): Boolean {
    return autoloadFlow
        .collectAsState(null)
        .value is JoseStorage.State.Locked
}
