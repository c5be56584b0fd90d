// Stand-in for the host platform: visitors of the unified AST.
package org.jetbrains.uast.visitor

import org.jetbrains.uast.UCallExpression

interface UastVisitor {
  fun visitCallExpression(node: UCallExpression): Boolean
}

open class AbstractUastNonRecursiveVisitor : UastVisitor {
  override fun visitCallExpression(node: UCallExpression) = false
}
