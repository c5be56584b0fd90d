// Stand-in for the host platform: Python SDK lookups.
package com.jetbrains.python.sdk.legacy

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.psi.PsiElement
import com.jetbrains.python.sdk.pythonSdk

object PythonSdkUtil {
  /** The SDK of the module holding the element's file. */
  @JvmStatic
  fun findPythonSdk(element: PsiElement?): Sdk? = element?.let { ModuleUtilCore.findModuleForPsiElement(it) }?.pythonSdk
}
