// Stand-in for the host platform: Java PSI, built by hand (no Java parser); methods and classes are plain values.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.*

class PsiJavaFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text)

class PsiMethodCallExpression(parent: PsiElement?, val methodName: String, val resolved: PsiMethod?) : PsiElementBase(parent) {
  fun resolveMethod() = resolved
}

class PsiClass(val qualifiedName: String?)

class PsiType(val canonicalText: String)

class PsiParameter(val type: PsiType)

class PsiParameterList(val parameters: List<PsiParameter>)

class PsiMethod(val name: String, val containingClass: PsiClass?, parameterTypes: List<String>) {
  val parameterList = PsiParameterList(parameterTypes.map { PsiParameter(PsiType(it)) })
}
