// Stand-in for the host platform: the unified AST over JVM calls, with one language plug-in for Java and Kotlin files.
package org.jetbrains.uast

import com.intellij.psi.*
import org.jetbrains.uast.visitor.UastVisitor

interface UElement {
  val sourcePsi: PsiElement?
  fun accept(visitor: UastVisitor)
}

class UCallExpression(override val sourcePsi: PsiMethodCallExpression) : UElement {
  val methodName get() = sourcePsi.methodName
  fun resolve() = sourcePsi.resolveMethod()
  override fun accept(visitor: UastVisitor) { visitor.visitCallExpression(this) }
}

class UastLanguagePlugin private constructor() {
  fun isFileSupported(fileName: String) = fileName.endsWith(".java") || fileName.endsWith(".kt")

  fun convertElementWithParent(element: PsiElement, requiredType: Class<out UElement>?): UElement? =
    if (element is PsiMethodCallExpression && requiredType?.isAssignableFrom(UCallExpression::class.java) != false) UCallExpression(element) else null

  fun getPossiblePsiSourceTypes(vararg uastTypes: Class<out UElement>): List<Class<out PsiElement>> =
    if (uastTypes.any { it.isAssignableFrom(UCallExpression::class.java) }) listOf(PsiMethodCallExpression::class.java) else emptyList()

  companion object {
    @JvmStatic
    fun getInstances() = listOf(UastLanguagePlugin())
  }
}
