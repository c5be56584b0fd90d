// Stand-in for the host platform: Go helpers.
package com.goide.util

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement

object GoUtil { fun module(element: PsiElement) = ModuleUtilCore.findModuleForPsiElement(element) }
