/*
 * Screen contract: produceViewModel makes a view model from a coroutine scope during composition,
 * and render draws it.
 */
package org.norvolia.app.ui.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

interface View<VM> {
    @Composable
    fun produceViewModel(
        scope: CoroutineScope,
    ): VM

    @Composable
    fun render(
        modifier: Modifier,
        vm: VM,
    )
}
