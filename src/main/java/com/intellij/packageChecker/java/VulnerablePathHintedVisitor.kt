/*
 * Reports calls in JVM source code that resolve to methods the module's vulnerable-API service
 * flags. buildVisitor picks the first UAST plugin that supports the file and finds the file's
 * module. It returns an empty visitor when either is missing or the service reports no vulnerable
 * paths. Otherwise a hinted PSI visitor turns each visited element into a call expression and
 * filters it by method name through the service. Only then does it pass the call to a UAST
 * visitor, which resolves the method and builds the lookup key.
 */
package com.intellij.packageChecker.java

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.packageChecker.service.VulnerableApiService
import com.intellij.psi.HintedPsiElementVisitor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UastLanguagePlugin
import org.jetbrains.uast.visitor.AbstractUastNonRecursiveVisitor

/**
 * The hint types from getHintPsiElements limit visiting to PSI classes that can be the source of a
 * UCallExpression.
 */
private class VulnerablePathHintedVisitor(
  private val plugin: UastLanguagePlugin,
  private val visitor: AbstractUastNonRecursiveVisitor,
  private val module: Module,
  private val directOnly: Boolean,
  private val isOnTheFly: Boolean
) : PsiElementVisitor(), HintedPsiElementVisitor {

  override fun visitElement(element: PsiElement) {
    if (!VulnerableApiService.getInstance(module).vulnerablePathsExisted(isOnTheFly)) return

    val methodExpression = plugin.convertElementWithParent(element, UCallExpression::class.java) as? UCallExpression ?: return
    val methodName = methodExpression.methodName ?: return
    if (!VulnerableApiService.getInstance(module).isSuspiciousMethodName(methodName)) return

    // Only handle the call when the visited element is its own source PSI
    if (directOnly && methodExpression.sourcePsi !== element) return

    // Resolving happens only inside the UAST visitor, after the name filter has passed.
    methodExpression.accept(visitor)
  }

  override fun getHintPsiElements(): List<Class<*>> {
    return plugin.getPossiblePsiSourceTypes(UCallExpression::class.java).toList()
  }
}

/**
 * Reports calls in JVM code into vulnerable APIs, named as "a.B#run(int)".
 */
class VulnerableJvmApiCodeInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    val plugin = UastLanguagePlugin.getInstances().firstOrNull { it.isFileSupported(holder.file.name) } ?: return PsiElementVisitor.EMPTY_VISITOR
    val module = ModuleUtilCore.findModuleForPsiElement(holder.file) ?: return PsiElementVisitor.EMPTY_VISITOR
    val service = VulnerableApiService.getInstance(module)
    if (!service.vulnerablePathsExisted(isOnTheFly)) return PsiElementVisitor.EMPTY_VISITOR
    val visitor = object : AbstractUastNonRecursiveVisitor() {
      override fun visitCallExpression(node: UCallExpression): Boolean {
        val method = node.resolve() ?: return true
        val className = method.containingClass?.qualifiedName ?: return true
        // Parameters are joined by a comma with no space, so put(String, int) in class a.B yields
        // "a.B#put(java.lang.String,int)".
        val parameters = method.parameterList.parameters.joinToString(",") { it.type.canonicalText }
        service.registerProblemIfVulnerable("$className#${method.name}($parameters)", holder, node.sourcePsi ?: return true)
        return true
      }
    }
    return VulnerablePathHintedVisitor(plugin, visitor, module, directOnly = true, isOnTheFly)
  }
}
