/*
 * Reports JavaScript calls into vulnerable functions of npm packages. createVisitor returns an
 * empty visitor unless the file is a JSFile, belongs to a module, and the service reports
 * vulnerable paths. The visitor resolves each call's callee and filters it by name. It then
 * adjusts the callee to its function declaration and builds a key from the declaring file's path
 * under node_modules and the function's qualified name.
 */
package com.intellij.packageChecker.javascript

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.javascript.inspections.JSInspection
import com.intellij.lang.javascript.navigation.JSDeclarationEvaluator
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSElementVisitor
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.packageChecker.service.VulnerableApiService
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement

internal class NpmVulnerableApiCodeInspection : JSInspection() {

  override fun createVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor {
    if (holder.file !is JSFile) return PsiElementVisitor.EMPTY_VISITOR
    val module = ModuleUtilCore.findModuleForPsiElement(holder.file) ?: return PsiElementVisitor.EMPTY_VISITOR
    if (!VulnerableApiService.getInstance(module).vulnerablePathsExisted(myOnTheFly)) return PsiElementVisitor.EMPTY_VISITOR
    return Visitor(holder, module, myOnTheFly)
  }

  private class Visitor(
    private val holder: ProblemsHolder,
    private val module: Module,
    private val isOnTheFly: Boolean
  ) : JSElementVisitor() {
    override fun visitJSCallExpression(node: JSCallExpression) {
      super.visitJSCallExpression(node)
      if (!VulnerableApiService.getInstance(module).vulnerablePathsExisted(isOnTheFly)) return

      val qualifier = node.methodExpression as? JSReferenceExpression ?: return
      // Only the first valid resolve result is used, and any other candidates are ignored.
      val resolve = qualifier.multiResolve(false).filter { it.isValidResult }.map { it.element }.firstOrNull() ?: return

      // The name filter applies only to named targets. Unnamed targets go straight to
      // adjustDeclaration.
      if (resolve is PsiNamedElement) {
        val qualifiedName = resolve.name ?: return
        if (!VulnerableApiService.getInstance(module).isSuspiciousMethodName(qualifiedName)) return
      }

      val jsFunction = JSDeclarationEvaluator.adjustDeclaration(resolve, qualifier) as? JSFunction ?: return
      val jsFqn = jsFunction.qualifiedName ?: return
      val path = jsFunction.containingFile.retrievePath() ?: return
      // For function foo.bar declared in /p/node_modules/lib/index.js, the key is
      // "lib/index.js.foo.bar".
      val surrogateFqn = "$path.$jsFqn"
      VulnerableApiService.getInstance(module).registerProblemIfVulnerable(surrogateFqn, holder, node)
    }

    private fun PsiFile.retrievePath(): String? {
      val virtualFile = virtualFile ?: return null
      // Functions declared outside node_modules give null here, so they are never reported.
      if (virtualFile.path.contains("/node_modules/").not()) return null
      return virtualFile.path.substringAfter("/node_modules/")
    }
  }

}
