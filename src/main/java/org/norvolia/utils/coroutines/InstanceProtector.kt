/*
 * Builds context elements under a key private to each protector, so elements from one protector
 * replace one another in a context.
 */
package org.norvolia.utils.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context key ensuring only single used object of type.
 */
class InstanceProtector<T> {
    /**
     * Each protector gets its own anonymous key, so two protectors never collide.
     */
    private val key = object : CoroutineContext.Key<Instance<T>> {}

    /**
     * Adding two such elements with + keeps only the right-hand one.
     */
    fun forInstance(instance: T): CoroutineContext.Element = Instance(instance, key)

    private class Instance<T>(
        private val instance: T,
        key: CoroutineContext.Key<Instance<T>>,
    ) : AbstractCoroutineContextElement(key)
}
