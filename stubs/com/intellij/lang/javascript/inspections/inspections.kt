// Stand-in for the host platform: the JavaScript plug-in's inspection base.
package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor

abstract class JSInspection : LocalInspectionTool() {
  protected var myOnTheFly: Boolean = false

  protected abstract fun createVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
    myOnTheFly = isOnTheFly
    return createVisitor(holder, session)
  }
}
