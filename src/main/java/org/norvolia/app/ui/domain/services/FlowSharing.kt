/*
 * Exposes a coroutine dispatcher through the composition tree so composables can read it without
 * passing it as a parameter.
 */
package org.norvolia.app.ui.domain.services

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.CoroutineDispatcher

/**
 * There is no default: reading it with no provider above throws IllegalStateException.
 */
public val LocalSharingCoroutineDispatcher: ProvidableCompositionLocal<CoroutineDispatcher> =
    staticCompositionLocalOf<CoroutineDispatcher> { error("CompositionLocal LocalSharingCoroutineDispatcher not provided") }

public val SharingCoroutineDispatcher: CoroutineDispatcher
    @Composable
    get() = LocalSharingCoroutineDispatcher.current
