// Stand-in for the host platform: the application, with read and write actions that just run.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.*
import java.util.concurrent.Callable

class Application : ComponentManager() {
  val isHeadlessEnvironment get() = java.awt.GraphicsEnvironment.isHeadless()
  fun runWriteAction(action: Runnable) = action.run()
  fun invokeLater(runnable: Runnable, expired: Condition<Any?>) = javax.swing.SwingUtilities.invokeLater { if (!expired.value(null)) runnable.run() }
}

object ApplicationManager {
  private val application = Application()
  fun getApplication() = application
}

object ReadAction {
  fun <T, E : Throwable> compute(action: ThrowableComputable<T, E>) = action.compute()
  fun <T> nonBlocking(task: Callable<T>) = NonBlockingReadAction(task)
}

/**
 * Runs the task once on the calling thread; the platform's version may cancel it and restart it
 * around write actions.
 */
class NonBlockingReadAction<T>(private val task: Callable<T>) { fun executeSynchronously(): T = task.call() }

fun <T> runReadAction(action: () -> T) = action()

fun <T> runReadActionBlocking(action: () -> T) = action()

class ApplicationInfo {
  val fullVersion = "2026.1"
  companion object { fun getInstance() = ApplicationInfo() }
}

class ApplicationNamesInfo {
  val productName = "Stand-in IDE"
  companion object { fun getInstance() = ApplicationNamesInfo() }
}
