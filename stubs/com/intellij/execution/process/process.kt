// Stand-in for the host platform: the shared executor for blocking I/O.
package com.intellij.execution.process

object ProcessIOExecutorService {
  val INSTANCE = java.util.concurrent.Executors.newCachedThreadPool { Thread(it, "ProcessIOExecutorService").apply { isDaemon = true } }
}
