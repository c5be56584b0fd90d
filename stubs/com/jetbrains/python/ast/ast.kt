// Stand-in for the host platform: Python PSI tree helpers.
package com.jetbrains.python.ast

import com.intellij.psi.PsiElement

/** The element's direct children of the given type. */
fun <T : PsiElement> findChildrenByClass(element: PsiElement, aClass: Class<T>): List<T> =
  element.children.filterIsInstance(aClass)
