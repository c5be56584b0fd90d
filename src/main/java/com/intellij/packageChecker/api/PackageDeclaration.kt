package com.intellij.packageChecker.api

import com.intellij.packageChecker.model.Package
import com.intellij.psi.PsiElement

/**
 * A package as declared in a build file, with the element that declares it.
 */
data class PackageDeclaration(val pkg: Package, val psiElement: PsiElement)
