/*
 * Describes the progress of copying one file, as an OperationProgress that always carries the file
 * name and completion. Speed and timing are optional and null by default.
 */
package org.norvolia.files.procedures.progress

import kotlin.time.Duration
import org.norvolia.utils.procedures.operations.OperationProgress

data class CopyOperationProgress(
    val filename: String,
    override val completion: Float,
    override val velocity: Any? = null,
    override val timeConsumed: Duration? = null,
    override val timeEstimated: Duration? = null,
) : OperationProgress
