// Stand-in for the host platform: PSI tree walking helpers.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

object PsiTreeUtil {
  fun <T : PsiElement> getChildrenOfTypeAsList(element: PsiElement?, aClass: Class<out T>): List<T> = element?.children.orEmpty().filterIsInstance(aClass)

  fun <T : PsiElement> findChildrenOfType(element: PsiElement?, aClass: Class<out T>): Collection<T> =
    element?.children.orEmpty().flatMap { listOf(it) + findChildrenOfType(it, aClass) }.filterIsInstance(aClass)

  /**
   * Returns the next sibling without skipping whitespace, unlike the platform.
   */
  fun skipWhitespacesForward(element: PsiElement?) = element?.nextSibling
}
