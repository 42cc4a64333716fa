/*
 * Adapts flows for Compose screens and formats durations for display. Each collector starts from a
 * Loading state, so a screen has a value to draw before the flow's first emission arrives.
 */
package org.norvolia.app.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import org.norvolia.app.core.utils.generics.OptionalLoadable
import org.norvolia.utils.loading.Loadable
import org.norvolia.utils.loading.asLoadable

/**
 * The initial Loading value is what the screen sees until the flow first emits.
 */
@Composable
fun <T> Flow<OptionalLoadable<T>>.collectAsState(): State<OptionalLoadable<T>> =
    collectAsState(OptionalLoadable.Loading)

/**
 * remember is keyed on this flow, so recompositions reuse the same asLoadable wrapper and keep
 * collecting. A different flow instance starts over from Loading.
 */
@Composable
fun <T> Flow<T>.collectAsLoadableState(): State<Loadable<T>> =
    remember(this) { asLoadable() }.collectAsState(Loadable.Loading)

/**
 * Returns only the current value, so the caller recomposes on each new emission.
 */
@Composable
fun <T> Flow<Loadable<T>>.collectLoadableFlow(): Loadable<T> = collectAsState(Loadable.Loading).value

/**
 * hours counts all whole hours, so days are folded into it. For example, 3725 s gives "1h 2m", 125
 * s gives "2m 5s", and 26 hours gives "26h 0m". Seconds are dropped once there is at least one
 * hour.
 */
fun Duration.toUiString(): String =
    toComponents { hours, minutes, seconds, _ -> if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m ${seconds}s" }
