// Stand-in for the host platform: JavaScript PSI, built by hand (no parser).
package com.intellij.lang.javascript.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.impl.*

class JSFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text)

open class JSElementVisitor : PsiElementVisitor() {
  open fun visitJSCallExpression(node: JSCallExpression) = visitElement(node)
}

class JSCallExpression(parent: PsiElement?) : PsiElementBase(parent) {
  val methodExpression get() = children.firstOrNull()

  override fun accept(visitor: PsiElementVisitor) = if (visitor is JSElementVisitor) visitor.visitJSCallExpression(this) else super.accept(visitor)
}

/**
 * Targets are given by hand; multiResolve ignores incompleteCode and resolves nothing itself.
 */
class JSReferenceExpression(parent: PsiElement?, val targets: List<PsiElement> = listOf()) : PsiElementBase(parent) {
  fun multiResolve(incompleteCode: Boolean) =
    targets.map { object : ResolveResult { override val element = it; override val isValidResult get() = it.isValid } }.toTypedArray<ResolveResult>()
}

class JSFunction(parent: PsiElement?, override val name: String?, val qualifiedName: String? = name) : PsiElementBase(parent), PsiNamedElement {
  override val containingFile get() = super.containingFile!!
}
