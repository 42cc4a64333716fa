/*
 * Holds a title and the callback run when the action is triggered.
 */
package org.norvolia.app.ui.views.home

data class HomeViewAction(
    val title: String,
    val onTrigger: () -> Unit,
)
