package com.intellij.packageChecker.toolwindow.tree.filter

import com.intellij.packageChecker.toolwindow.tree.nodes.DependencyNode
import com.intellij.ui.treeStructure.filtered.ElementFilter

/**
 * Hides the dependencies that are neither vulnerable nor malicious, unless they are asked for.
 */
class ShowSafeFilter(var showSafe: Boolean = false) : ElementFilter<Any> {
  /**
   * Elements that are not dependency nodes are always shown; a DependencyNode is hidden only when
   * it is safe and showSafe is false.
   */
  override fun shouldBeShowing(value: Any): Boolean = showSafe || (value as? DependencyNode)?.isSafe != true
}
