// Stand-in for the host platform: the shared executor for blocking I/O.
package com.intellij.execution.process

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ProcessIOExecutorService {
  @JvmField
  val INSTANCE: ExecutorService = Executors.newCachedThreadPool { Thread(it, "ProcessIOExecutorService").apply { isDaemon = true } }
}
