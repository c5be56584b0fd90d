/*
 * Gives a module's Python SDK, read through the pythonSdk extension, which may be null.
 */
package com.intellij.packageChecker.python.utils

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.pythonSdk

internal object SdkUtils {
  fun getSdk(module: Module): Sdk? = module.pythonSdk
}
