/*
 * Formats localized messages: the key's pattern is loaded from the PackageCheckerBundle resource
 * bundle and filled with the params by MessageFormat.
 */
package com.intellij.packageChecker

import java.text.MessageFormat
import java.util.ResourceBundle

object PackageCheckerBundle {
  private val bundle = ResourceBundle.getBundle("messages.PackageCheckerBundle")

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
