/*
 * Chooses what to render from the state of one or two Loadable values, passing values to content
 * only when every one is Loaded. The single-value form shows a replaceable loading slot or an
 * automatic error message, logging each failure; the two-value form checks the first value before
 * the second and shows fixed text otherwise.
 */
package org.norvolia.app.ui.components.feature

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import org.norvolia.app.ui.components.feature.errors.AutomaticErrorMessage
import org.norvolia.utils.loading.Loadable

@Composable
fun <T> LoadableGuard(
    loadable: Loadable<T>,
    loading: @Composable () -> Unit = {
        Text("Loading...")
    },
    content: @Composable (T) -> Unit,
) {
    when (loadable) {
        is Loadable.Failed -> {
            // Keyed on the throwable, so logging runs once per distinct failure rather than on
            // every recomposition.
            LaunchedEffect(loadable.throwable) {
                println("Loadable guard catched error: ${loadable.throwable}")
                loadable.throwable.printStackTrace()
            }

            AutomaticErrorMessage(
                throwable = loadable.throwable,
                actions = {},
            )
        }

        is Loadable.Loading -> {
            loading()
        }

        is Loadable.Loaded -> {
            content(loadable.value)
        }
    }
}

@Composable
fun <T1, T2> LoadableGuard(
    loadable1: Loadable<T1>,
    loadable2: Loadable<T2>,
    content: @Composable (T1, T2) -> Unit,
) {
    // A failed or loading first value hides the second's state; for example, Loading with Failed
    // shows "Loading".
    when (loadable1) {
        is Loadable.Failed -> {
            Text("Failed")
        }

        is Loadable.Loading -> {
            Text("Loading")
        }

        is Loadable.Loaded -> {
            when (loadable2) {
                is Loadable.Failed -> {
                    Text("Failed")
                }

                is Loadable.Loading -> {
                    Text("Loading")
                }

                is Loadable.Loaded -> {
                    content(loadable1.value, loadable2.value)
                }
            }
        }
    }
}
