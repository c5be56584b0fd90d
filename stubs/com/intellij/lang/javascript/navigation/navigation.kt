// Stand-in for the host platform: JavaScript declaration navigation.
package com.intellij.lang.javascript.navigation

import com.intellij.psi.PsiElement

object JSDeclarationEvaluator {
  fun adjustDeclaration(element: PsiElement, reference: PsiElement?): PsiElement = element
}
