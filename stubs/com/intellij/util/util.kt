// Stand-in for the host platform: small utilities.
package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T

object PlatformUtils {
  @JvmStatic
  fun isIdeaCommunity(): Boolean = false
  @JvmStatic
  fun isPyCharmCommunity(): Boolean = false
}
