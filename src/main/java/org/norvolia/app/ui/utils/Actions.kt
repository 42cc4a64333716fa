/*
 * Holders that pair a launch callback with its running state. mockLaunchable launches nothing, so
 * it only shows a fixed state and outcome.
 */
package org.norvolia.app.ui.utils

import org.norvolia.app.core.utils.generics.ExecutionOutcome

class ActionTriggerState(
    val onLaunch: () -> Unit,
    val canLaunch: Boolean,
    val isRunning: Boolean,
)

/**
 * An action taking an argument, whether it runs now, and how its last run ended.
 */
class Launchable<A>(
    val launch: (A) -> Unit,
    val isRunning: Boolean,
    val outcome: ExecutionOutcome?,
)

fun <A> mockLaunchable(
    isRunning: Boolean,
    outcome: ExecutionOutcome?,
) = Launchable<A>({}, isRunning, outcome)
