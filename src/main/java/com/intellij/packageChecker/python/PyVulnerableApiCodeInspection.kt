/*
 * Flags Python calls that resolve to functions the module's VulnerableApiService treats as
 * vulnerable. A visitor is built only for Python files in a module while the service reports
 * vulnerable paths. Each call is filtered by callee name and resolved, and each resolved qualified
 * name goes to the service, which registers any problem on the callee.
 */
package com.intellij.packageChecker.python

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.packageChecker.service.VulnerableApiService
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.python.inspections.PyInspection
import com.jetbrains.python.inspections.PyInspectionVisitor
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext

class PyVulnerableApiCodeInspection : PyInspection() {

    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
        session: LocalInspectionToolSession
    ): PsiElementVisitor {
        if (holder.file !is PyFile) return PsiElementVisitor.EMPTY_VISITOR
        val module = ModuleUtilCore.findModuleForPsiElement(holder.file) ?: return PsiElementVisitor.EMPTY_VISITOR
        // The empty visitor skips the whole file when there is nothing to match against.
        if (!VulnerableApiService.getInstance(module).vulnerablePathsExisted(isOnTheFly)) return PsiElementVisitor.EMPTY_VISITOR
        return Visitor(holder, PyInspectionVisitor.getContext(session), module)
    }

    private class Visitor(override val holder: ProblemsHolder,
                          context: TypeEvalContext,
                          private val module: Module)
        : PyInspectionVisitor(holder, context) {

        override fun visitPyCallExpression(node: PyCallExpression) {
            super.visitPyCallExpression(node)
            // This is checked again for each call, so reporting stops if the service stops
            // reporting vulnerable paths during a pass.
            if (!VulnerableApiService.getInstance(module).vulnerablePathsExisted(isOnTheFly)) return

            val callee = node.callee ?: return
            val methodName = callee.name ?: return
            // The cheap name test runs first, so only suspicious names get resolved.
            if (VulnerableApiService.getInstance(module).isSuspiciousMethodName(methodName)) {
                // A call can resolve to several functions, and each is checked, so one call may
                // produce more than one problem.
                for (f in node.multiResolveCalleeFunction(resolveContext)) {
                    VulnerableApiService.getInstance(module)
                        .registerProblemIfVulnerable(f.qualifiedName.toString(), holder, callee)
                }
            }
        }
    }

}
