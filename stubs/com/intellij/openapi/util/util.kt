// Stand-in for the host platform: small utility types.
package com.intellij.openapi.util

fun interface Condition<T> { fun value(t: T): Boolean }

fun interface ThrowableComputable<T, E : Throwable> { fun compute(): T }

annotation class NlsSafe
