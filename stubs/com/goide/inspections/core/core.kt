// Stand-in for the host platform: what a Go call resolves to, and the Go inspections' file filter.
package com.goide.inspections.core

import com.goide.psi.*
import com.intellij.psi.*

abstract class GoCallableDescriptor {
  companion object { fun of(call: GoCallExpr, b: Boolean) = call.descriptor }
}

class GoFunctionDescriptor(val importPath: String, val name: String) : GoCallableDescriptor()

class GoMethodDescriptor(val importPath: String, val receiver: String, val name: String) : GoCallableDescriptor()

object GoInspectionBase { fun shouldProcessFile(file: PsiFile) = file is GoFile }
