/*
 * Exposes an operation's completion, untyped velocity, and optional elapsed and estimated
 * durations.
 */
package org.norvolia.utils.procedures.operations

import kotlin.time.Duration

interface OperationProgress {
    val completion: Float
    val velocity: Any?

    val timeConsumed: Duration?
    val timeEstimated: Duration?
}
