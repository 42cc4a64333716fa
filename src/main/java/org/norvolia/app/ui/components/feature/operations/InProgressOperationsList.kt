/*
 * Shows each running operation as a progress row whose text is a label plus optional bracketed
 * details, all inside a HeightKeepingBox. The fill level is supplied as a lambda, so completion is
 * read when the row asks for it rather than only when the text is built.
 */
package org.norvolia.app.ui.components.feature.operations

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.base.layout.HeightKeepingBox
import org.norvolia.app.ui.components.designsystem.progress.ProgressRow
import org.norvolia.app.ui.components.designsystem.progress.ProgressRowList
import org.norvolia.app.ui.utils.toUiString
import org.norvolia.files.procedures.progress.CopyOperationProgress
import org.norvolia.utils.procedures.operations.OperationProgress
import kotlin.math.floor

@Composable
fun InProgressOperationsList(progress: List<OperationProgress>) {
    HeightKeepingBox {
        InProgressOperationsListInner(progress)
    }
}

@Composable
private fun InProgressOperationsListInner(progress: List<OperationProgress>) {
    ProgressRowList {
        progress.forEach { item ->
            ProgressRow(
                progressGetter = {
                    item.completion
                },
                text =
                    run {
                        // Null velocity or time estimate entries are dropped; completion is
                        // floored, so 0.456 with no velocity or estimate gives " [45%]", and 0.999
                        // shows 99% rather than 100%.
                        val details =
                            listOf(
                                "${floor(item.completion * 100).toInt()}%",
                                item.velocity?.toString(),
                                item.timeEstimated?.toUiString(),
                            ).filterNotNull()
                                .takeIf { it.isNotEmpty() }
                                ?.let { " [${it.joinToString(", ")}]" }

                        // Copy operations show their filename; any other progress type falls back
                        // to its fully qualified class name.
                        val label =
                            when (item) {
                                is CopyOperationProgress -> item.filename
                                else -> item.javaClass.name
                            }

                        "$label$details"
                    },
            )
        }
    }
}
