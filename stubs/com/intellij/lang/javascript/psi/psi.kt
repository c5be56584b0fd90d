// Stand-in for the host platform: JavaScript PSI, built by hand (no parser).
package com.intellij.lang.javascript.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileBase

class JSFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text)

open class JSElementVisitor : PsiElementVisitor() {
  open fun visitJSCallExpression(node: JSCallExpression) = visitElement(node)
}

/** Its first child is the method expression. */
class JSCallExpression(parent: PsiElement?, startOffset: Int = 0, endOffset: Int = 0) : PsiElementBase(parent, startOffset, endOffset) {
  val methodExpression: PsiElement? get() = children.firstOrNull()

  override fun accept(visitor: PsiElementVisitor) =
    if (visitor is JSElementVisitor) visitor.visitJSCallExpression(this) else super.accept(visitor)
}

/** Resolves to the given targets. */
class JSReferenceExpression(parent: PsiElement?, var targets: List<PsiElement> = emptyList(), startOffset: Int = 0, endOffset: Int = 0)
  : PsiElementBase(parent, startOffset, endOffset) {
  fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> = targets.map { target ->
    object : ResolveResult {
      override val element: PsiElement = target
      override val isValidResult: Boolean get() = target.isValid
    }
  }.toTypedArray()
}

class JSFunction(parent: PsiElement?, override val name: String?, val qualifiedName: String? = name, startOffset: Int = 0, endOffset: Int = 0)
  : PsiElementBase(parent, startOffset, endOffset), PsiNamedElement {
  override val containingFile: PsiFile get() = super.containingFile!!
}
