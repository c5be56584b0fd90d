// Stand-in for the host platform: visitors of the unified AST.
package org.jetbrains.uast.visitor

import org.jetbrains.uast.UCallExpression

open class AbstractUastNonRecursiveVisitor {
  open fun visitCallExpression(node: UCallExpression) = false
}
