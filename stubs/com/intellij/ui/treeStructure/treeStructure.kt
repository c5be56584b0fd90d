// Stand-in for the host platform: tree nodes and a tree structure over them.
package com.intellij.ui.treeStructure

import com.intellij.openapi.project.Project

abstract class SimpleNode(project: Project? = null, parent: SimpleNode? = null) {
  abstract fun getChildren(): Array<SimpleNode>

  open val name: String get() = javaClass.simpleName

  override fun toString() = name
}

abstract class SimpleTreeStructure {
  abstract fun getRootElement(): Any

  open fun getChildElements(element: Any): Array<Any> = arrayOf(*(element as SimpleNode).getChildren())

  class Impl(private val root: SimpleNode?) : SimpleTreeStructure() {
    override fun getRootElement(): Any = root!!
  }
}
