// Stand-in for the host platform: Java PSI, built by hand (no Java parser); methods and classes are plain values.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileBase

class PsiJavaFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text)

/** A call of [methodName] whose resolve target is given as [resolved]. */
class PsiMethodCallExpression(parent: PsiElement?, val methodName: String, var resolved: PsiMethod?,
                              startOffset: Int = 0, endOffset: Int = 0) : PsiElementBase(parent, startOffset, endOffset) {
  fun resolveMethod(): PsiMethod? = resolved
}

class PsiClass(val qualifiedName: String?)

class PsiType(val canonicalText: String)

class PsiParameter(val name: String, val type: PsiType)

class PsiParameterList(val parameters: Array<PsiParameter>)

class PsiMethod(val name: String, val containingClass: PsiClass?, parameterTypes: List<String> = emptyList()) {
  val parameterList: PsiParameterList =
    PsiParameterList(parameterTypes.mapIndexed { i, type -> PsiParameter("p$i", PsiType(type)) }.toTypedArray())
}
