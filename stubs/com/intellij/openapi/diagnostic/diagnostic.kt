// Stand-in for the host platform: a logger over java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val delegate: java.util.logging.Logger) {
  fun debug(message: String) = delegate.log(Level.FINE, message)
  fun warn(message: String, t: Throwable? = null) = delegate.log(Level.WARNING, message, t)
  companion object {
    fun getInstance(category: String) = Logger(java.util.logging.Logger.getLogger(category))
    fun getInstance(cl: Class<*>) = getInstance("#" + cl.name)
  }
}
