// Stand-in for the host platform: Go PSI, built by hand (no Go parser).
package com.goide.psi

import com.goide.inspections.core.GoCallableDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.impl.*

class GoFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text)

/**
 * The callee descriptor is set by hand here, not resolved from code.
 */
class GoCallExpr(parent: PsiElement?, val descriptor: GoCallableDescriptor?) : PsiElementBase(parent) {
  override fun accept(visitor: PsiElementVisitor) = if (visitor is GoVisitor) visitor.visitCallExpr(this) else super.accept(visitor)
}

open class GoVisitor : PsiElementVisitor() {
  open fun visitCallExpr(o: GoCallExpr) = visitElement(o)
}
