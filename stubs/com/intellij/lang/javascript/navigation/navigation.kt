// Stand-in for the host platform: JavaScript declaration navigation.
package com.intellij.lang.javascript.navigation

import com.intellij.psi.PsiElement

object JSDeclarationEvaluator {
  /** Gives the element as it is. */
  @JvmStatic
  fun adjustDeclaration(element: PsiElement, reference: PsiElement?): PsiElement = element
}
