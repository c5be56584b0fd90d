// Stand-in for the host platform: Python PSI, built by hand with its resolve targets given (no Python parser).
package com.jetbrains.python.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.impl.*
import com.jetbrains.python.psi.resolve.PyResolveContext

class PyFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text)

open class PyElementVisitor : PsiElementVisitor() {
  open fun visitPyCallExpression(node: PyCallExpression) = visitElement(node)
}

open class PyExpression(parent: PsiElement?, startOffset: Int, endOffset: Int, override val name: String?)
  : PsiElementBase(parent, startOffset, endOffset), PsiNamedElement

class PyCallable(val qualifiedName: String?)

/** A call; its callee [calleeName] is the text up to the first '('. */
class PyCallExpression(
  parent: PsiElement?, startOffset: Int, endOffset: Int, calleeName: String?, val resolvedQualifiedNames: List<String> = emptyList(),
) : PyExpression(parent, startOffset, endOffset, null) {
  val callee = PyExpression(this, startOffset, text?.substringBefore('(')?.length?.plus(startOffset) ?: endOffset, calleeName)

  /**
   * Ignores resolveContext and returns the given names, whereas the platform resolves the callee.
   */
  fun multiResolveCalleeFunction(resolveContext: PyResolveContext) = resolvedQualifiedNames.map(::PyCallable)

  override fun accept(visitor: PsiElementVisitor) =
    if (visitor is PyElementVisitor) visitor.visitPyCallExpression(this) else super.accept(visitor)
}
