// Stand-in for the host platform: Python SDK lookups.
package com.jetbrains.python.sdk.legacy

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import com.jetbrains.python.sdk.pythonSdk

object PythonSdkUtil {
  fun findPythonSdk(element: PsiElement?) = element?.let { ModuleUtilCore.findModuleForPsiElement(it) }?.pythonSdk
}
