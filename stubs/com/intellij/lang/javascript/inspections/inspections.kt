// Stand-in for the host platform: the JavaScript plug-in's inspection base.
package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.*
import com.intellij.psi.PsiElementVisitor

abstract class JSInspection : LocalInspectionTool() {
  protected var myOnTheFly = false

  protected abstract fun createVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession) =
    run { myOnTheFly = isOnTheFly; createVisitor(holder, session) }
}
