/*
 * Flags Go calls to functions or methods that the vulnerable-API service knows about. The visitor
 * is built only for Go files that the Go inspection base accepts, that belong to a module, and for
 * which the module's service reports vulnerable paths. Otherwise the empty visitor is returned.
 * Each call expression is turned into a qualified name and passed to the service, which decides
 * whether to register a problem.
 */
package com.intellij.packageChecker.go

import com.goide.inspections.core.GoCallableDescriptor
import com.goide.inspections.core.GoFunctionDescriptor
import com.goide.inspections.core.GoMethodDescriptor
import com.goide.inspections.core.GoInspectionBase
import com.goide.psi.GoCallExpr
import com.goide.psi.GoFile
import com.goide.psi.GoVisitor
import com.goide.util.GoUtil
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.packageChecker.service.VulnerableApiService
import com.intellij.psi.PsiElementVisitor
import com.intellij.util.asSafely

class GoVulnerableCodeUsagesInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    val goFile = holder.file.takeIf { ifClassesLoaded { it is GoFile } }.asSafely<GoFile>()
                   ?.takeIf { GoInspectionBase.shouldProcessFile(it) }
                 ?: return PsiElementVisitor.EMPTY_VISITOR
    // Files with no resolvable module get no checks.
    val module = GoUtil.module(holder.file) ?: return PsiElementVisitor.EMPTY_VISITOR

    val vulnerablePathsService = VulnerableApiService.getInstance(module)
    if (!vulnerablePathsService.vulnerablePathsExisted(isOnTheFly)) return PsiElementVisitor.EMPTY_VISITOR

    return object : GoVisitor() {
      override fun visitCallExpr(o: GoCallExpr) {
        // Calling super first keeps the base visitor's handling of nested elements.
        super.visitCallExpr(o)
        // This is checked again for each call, so the visitor stops reporting if the service no
        // longer reports paths during the pass.
        if (!vulnerablePathsService.vulnerablePathsExisted(isOnTheFly)) return
        val goDescriptor = GoCallableDescriptor.of(o, false)
        // For example, function Get in import path example.com/lib gives "example.com/lib.Get",
        // and a method Do with receiver T gives "example.com/lib.T.Do". Any other descriptor,
        // including none, skips the call.
        val functionFqn = when (goDescriptor) {
          is GoFunctionDescriptor -> "${goDescriptor.importPath}.${goDescriptor.name}"
          is GoMethodDescriptor -> "${goDescriptor.importPath}.${goDescriptor.receiver}.${goDescriptor.name}"
          else -> return
        }
        vulnerablePathsService.registerProblemIfVulnerable(functionFqn, holder, o)
      }
    }
  }
}
