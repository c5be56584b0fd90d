// Stand-in for the host platform: Python PSI, built by hand with its resolve targets given (no Python parser).
package com.jetbrains.python.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileBase
import com.jetbrains.python.psi.resolve.PyResolveContext

class PyFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text)

open class PyElementVisitor : PsiElementVisitor() {
  open fun visitPyCallExpression(node: PyCallExpression) = visitElement(node)
}

open class PyExpression(parent: PsiElement?, startOffset: Int = 0, endOffset: Int = 0, override val name: String? = null)
  : PsiElementBase(parent, startOffset, endOffset), PsiNamedElement

/** A resolved callee target. */
class PyCallable(val qualifiedName: String?)

/**
 * A call over [startOffset, endOffset) of its file; its callee is a child named [calleeName] spanning the text up
 * to the first '('; the callee resolves to functions with [resolvedQualifiedNames].
 */
class PyCallExpression(
  parent: PsiElement?, startOffset: Int, endOffset: Int, calleeName: String?,
  var resolvedQualifiedNames: List<String> = emptyList(),
) : PyExpression(parent, startOffset, endOffset) {
  val callee: PyExpression? =
    PyExpression(this, startOffset, text?.indexOf('(')?.takeIf { it >= 0 }?.let { startOffset + it } ?: endOffset, calleeName)

  fun multiResolveCalleeFunction(resolveContext: PyResolveContext): List<PyCallable> = resolvedQualifiedNames.map(::PyCallable)

  override fun accept(visitor: PsiElementVisitor) =
    if (visitor is PyElementVisitor) visitor.visitPyCallExpression(this) else super.accept(visitor)
}
