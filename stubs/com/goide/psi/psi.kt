// Stand-in for the host platform: Go PSI, built by hand (no Go parser).
package com.goide.psi

import com.goide.inspections.core.GoCallableDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileBase

class GoFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text)

/** A call whose resolve target is given as [descriptor]. */
class GoCallExpr(parent: PsiElement?, var descriptor: GoCallableDescriptor?, startOffset: Int = 0, endOffset: Int = 0)
  : PsiElementBase(parent, startOffset, endOffset) {
  override fun accept(visitor: PsiElementVisitor) = if (visitor is GoVisitor) visitor.visitCallExpr(this) else super.accept(visitor)
}

open class GoVisitor : PsiElementVisitor() {
  open fun visitCallExpr(o: GoCallExpr) = visitElement(o)
}
