/*
 * Uses LoadableGuard to draw the intro card only when the loaded storage list is empty; a
 * non-empty list draws nothing here.
 */
package org.norvolia.app.ui.views.home.components

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.feature.LoadableGuard
import org.norvolia.app.ui.views.home.HomeViewStorage
import org.norvolia.utils.loading.Loadable

@Composable
fun HomeStoragesList(allStoragesFlow: Loadable<List<HomeViewStorage>>) {
    LoadableGuard(allStoragesFlow) { allStorages ->
        if (allStorages.isEmpty()) {
            HomeStoragesIntro()
        }
    }
}
