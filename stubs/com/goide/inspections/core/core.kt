// Stand-in for the host platform: what a Go call resolves to, and the Go inspections' file filter.
package com.goide.inspections.core

import com.goide.psi.*
import com.intellij.psi.PsiFile

abstract class GoCallableDescriptor {
  companion object {
    @JvmStatic
    fun of(call: GoCallExpr, b: Boolean) = call.descriptor
  }
}

class GoFunctionDescriptor(val importPath: String, val name: String) : GoCallableDescriptor()

class GoMethodDescriptor(val importPath: String, val receiver: String, val name: String) : GoCallableDescriptor()

abstract class GoInspectionBase {
  companion object {
    @JvmStatic
    fun shouldProcessFile(file: PsiFile) = file is GoFile
  }
}
