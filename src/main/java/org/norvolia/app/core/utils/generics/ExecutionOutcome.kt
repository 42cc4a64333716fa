/*
 * Result of an operation: Success, or Failed carrying its exception.
 */
package org.norvolia.app.core.utils.generics

sealed interface ExecutionOutcome {
    class Success : ExecutionOutcome

    class Failed(
        val exception: Exception,
    ) : ExecutionOutcome
}
