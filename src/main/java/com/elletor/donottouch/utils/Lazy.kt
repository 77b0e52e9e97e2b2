/*
 * Property delegate that computes its value once, on first read.
 */
package com.elletor.donottouch.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class Lazy<in T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {

    private object EMPTY
    /**
     * The EMPTY sentinel marks the unset state, so a null result is still cached and never
     * recomputed.
     */
    private var value: Any? = EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == EMPTY) {
            value = initializer.invoke(thisRef, property)
        }
        return value as V
    }
}
