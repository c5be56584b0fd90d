// Stand-in for the host platform: the unified AST over JVM calls, with one language plug-in for Java and Kotlin files.
package org.jetbrains.uast

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import org.jetbrains.uast.visitor.UastVisitor

interface UElement {
  val sourcePsi: PsiElement?
  fun accept(visitor: UastVisitor)
}

class UCallExpression(override val sourcePsi: PsiMethodCallExpression) : UElement {
  val methodName: String? get() = sourcePsi.methodName
  fun resolve(): PsiMethod? = sourcePsi.resolveMethod()
  override fun accept(visitor: UastVisitor) {
    visitor.visitCallExpression(this)
  }
}

interface UastLanguagePlugin {
  fun isFileSupported(fileName: String): Boolean
  fun convertElementWithParent(element: PsiElement, requiredType: Class<out UElement>?): UElement?
  fun getPossiblePsiSourceTypes(vararg uastTypes: Class<out UElement>): List<Class<out PsiElement>>

  companion object {
    @JvmStatic
    fun getInstances(): Collection<UastLanguagePlugin> = listOf(JvmUastLanguagePlugin)
  }
}

private object JvmUastLanguagePlugin : UastLanguagePlugin {
  override fun isFileSupported(fileName: String): Boolean = fileName.endsWith(".java") || fileName.endsWith(".kt")

  override fun convertElementWithParent(element: PsiElement, requiredType: Class<out UElement>?): UElement? =
    if (element is PsiMethodCallExpression && requiredType?.isAssignableFrom(UCallExpression::class.java) != false) UCallExpression(element)
    else null

  override fun getPossiblePsiSourceTypes(vararg uastTypes: Class<out UElement>): List<Class<out PsiElement>> =
    if (uastTypes.any { it.isAssignableFrom(UCallExpression::class.java) }) listOf(PsiMethodCallExpression::class.java) else emptyList()
}
