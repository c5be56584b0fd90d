// Stand-in for the host platform: Go helpers.
package com.goide.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement

object GoUtil {
  @JvmStatic
  fun module(element: PsiElement): Module? = ModuleUtilCore.findModuleForPsiElement(element)
}
