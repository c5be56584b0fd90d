// Stand-in for the host platform: blocking calls into coroutines.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope

fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T) = kotlinx.coroutines.runBlocking(block = action)
