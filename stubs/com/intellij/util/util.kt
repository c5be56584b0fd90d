// Stand-in for the host platform: small utilities.
package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T

object PlatformUtils {
  /**
   * Fixed false in this stub, whatever product is running.
   */
  fun isIdeaCommunity() = false
  fun isPyCharmCommunity() = false
}
