/*
 * Creates a fixed thread pool dispatcher for service work.
 */
package org.norvolia.app.ui.domain.wiring

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newFixedThreadPoolContext

/**
 * The pool has one thread per processor but never fewer than four, so two cores still get four
 * threads.
 */
fun newServiceWorkExecutorDispatcher(): ExecutorCoroutineDispatcher =
    newFixedThreadPoolContext(
        Runtime.getRuntime().availableProcessors().coerceAtLeast(4),
        "Application Services",
    )
