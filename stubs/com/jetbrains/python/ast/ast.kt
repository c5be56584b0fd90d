// Stand-in for the host platform: Python PSI tree helpers.
package com.jetbrains.python.ast

import com.intellij.psi.PsiElement

fun <T : PsiElement> findChildrenByClass(element: PsiElement, aClass: Class<T>): List<T> = element.children.filterIsInstance(aClass)
