// Stand-in for the host platform: the application, with read and write actions that just run.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.ThrowableComputable
import java.awt.GraphicsEnvironment
import java.util.concurrent.Callable
import javax.swing.SwingUtilities

class Application : ComponentManager() {
  val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()

  fun runWriteAction(action: Runnable) = action.run()

  fun <T> runReadAction(computable: () -> T): T = computable()

  fun invokeLater(runnable: Runnable, expired: Condition<Any?>) {
    SwingUtilities.invokeLater { if (!expired.value(null)) runnable.run() }
  }
}

object ApplicationManager {
  private val application = Application()
  @JvmStatic
  fun getApplication(): Application = application
}

object ReadAction {
  @JvmStatic
  fun <T, E : Throwable> compute(action: ThrowableComputable<T, E>): T = action.compute()

  @JvmStatic
  fun <T> nonBlocking(task: Callable<T>): NonBlockingReadAction<T> = NonBlockingReadAction(task)
}

class NonBlockingReadAction<T>(private val task: Callable<T>) {
  fun executeSynchronously(): T = task.call()
}

fun <T> runReadAction(action: () -> T): T = action()

fun <T> runReadActionBlocking(action: () -> T): T = action()

class ApplicationInfo {
  val fullVersion: String = "2026.1"

  companion object {
    fun getInstance(): ApplicationInfo = ApplicationInfo()
  }
}

class ApplicationNamesInfo {
  val productName: String = "Stand-in IDE"

  companion object {
    fun getInstance(): ApplicationNamesInfo = ApplicationNamesInfo()
  }
}
