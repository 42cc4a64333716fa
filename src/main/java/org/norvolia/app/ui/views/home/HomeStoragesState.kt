/*
 * Storage section state: a loading flag, a registered flag, and the storage list.
 */
package org.norvolia.app.ui.views.home

data class HomeStoragesState(
    val isLoadingSomeItems: Boolean,
    val hasAnyRegistered: Boolean,
    val availableStorages: List<HomeViewStorage>,
)
