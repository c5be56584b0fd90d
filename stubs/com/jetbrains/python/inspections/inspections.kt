// Stand-in for the host platform: Python inspections and their visitor.
package com.jetbrains.python.inspections

import com.intellij.codeInspection.*
import com.jetbrains.python.psi.PyElementVisitor
import com.jetbrains.python.psi.resolve.PyResolveContext
import com.jetbrains.python.psi.types.TypeEvalContext

abstract class PyInspection : LocalInspectionTool()

open class PyInspectionVisitor(open val holder: ProblemsHolder, context: TypeEvalContext) : PyElementVisitor() {
  val resolveContext = PyResolveContext()
  val isOnTheFly get() = holder.isOnTheFly

  /**
   * Ignores the session; the platform reuses one cached context per session.
   */
  companion object { fun getContext(session: LocalInspectionToolSession) = TypeEvalContext() }
}
