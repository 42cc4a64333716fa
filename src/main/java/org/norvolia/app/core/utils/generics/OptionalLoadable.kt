/*
 * Four-state load result; the states without a value are typed Nothing, so through out variance
 * each one fits any OptionalLoadable<T>.
 */
package org.norvolia.app.core.utils.generics

/**
 * Like Loadable, with NotAvailable for a value that will never come.
 */
sealed interface OptionalLoadable<out T> {
    data object Loading : OptionalLoadable<Nothing>

    data class Failed(
        val throwable: Throwable,
    ) : OptionalLoadable<Nothing>

    data object NotAvailable : OptionalLoadable<Nothing>

    data class LoadedAvailable<out T>(
        val value: T,
    ) : OptionalLoadable<T>
}
