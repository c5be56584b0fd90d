// Stand-in for the host platform: the unified AST over JVM calls, with one language plug-in for Java and Kotlin files.
package org.jetbrains.uast

import com.intellij.psi.*
import org.jetbrains.uast.visitor.AbstractUastNonRecursiveVisitor

class UCallExpression(val sourcePsi: PsiMethodCallExpression) {
  val methodName get() = sourcePsi.methodName
  fun resolve() = sourcePsi.resolveMethod()
  fun accept(visitor: AbstractUastNonRecursiveVisitor) { visitor.visitCallExpression(this) }
}

object UastLanguagePlugin {
  fun isFileSupported(fileName: String) = fileName.endsWith(".java") || fileName.endsWith(".kt")

  /**
   * Ignores requiredType, unlike UAST, which gives null when the result is not of that type.
   */
  fun convertElementWithParent(element: PsiElement, requiredType: Class<*>?) = (element as? PsiMethodCallExpression)?.let(::UCallExpression)

  fun getPossiblePsiSourceTypes(vararg uastTypes: Class<*>) = listOf(PsiMethodCallExpression::class.java)

  fun getInstances() = listOf(this)
}
