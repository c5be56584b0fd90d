// Stand-in for the host platform: PSI tree walking helpers.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

object PsiTreeUtil {
  @JvmStatic
  fun <T : PsiElement> getChildrenOfTypeAsList(element: PsiElement?, aClass: Class<out T>): List<T> =
    element?.children.orEmpty().filterIsInstance(aClass)

  /** Every descendant of the given type, the element itself left out. */
  @JvmStatic
  fun <T : PsiElement> findChildrenOfType(element: PsiElement?, aClass: Class<out T>): Collection<T> =
    element?.children.orEmpty().flatMap { listOfNotNull(aClass.takeIf { c -> c.isInstance(it) }?.cast(it)) + findChildrenOfType(it, aClass) }

  @JvmStatic
  fun skipWhitespacesForward(element: PsiElement?): PsiElement? = element?.nextSibling

  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>): T? =
    generateSequence(element?.parent) { it.parent }.filterIsInstance(aClass).firstOrNull()
}
