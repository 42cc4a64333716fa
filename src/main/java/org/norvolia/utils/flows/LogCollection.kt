/*
 * Both operators pass values through unchanged after handing each collection to a
 * ListItemChangeLogger, created fresh for every collector of the returned flow.
 */
package org.norvolia.utils.flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.norvolia.utils.collections.ListItemChangeLogger
import org.norvolia.utils.loading.Loadable

fun <T, C : Collection<T>> Flow<C>.logCollectionFlow(name: String): Flow<C> =
    flow {
        val logger = ListItemChangeLogger<T>(name)
        collect {
            logger.onNewItems(it)

            emit(it)
        }
    }

fun <T, C : Collection<T>> Flow<Loadable<C>>.logCollectionLoadableFlow(name: String): Flow<Loadable<C>> =
    flow {
        val logger = ListItemChangeLogger<T>(name)
        collect {
            // Only Loaded values reach the logger, as a set; other states just pass through.
            if (it is Loadable.Loaded) {
                logger.onNewItems(it.value.toSet())
            }

            emit(it)
        }
    }
