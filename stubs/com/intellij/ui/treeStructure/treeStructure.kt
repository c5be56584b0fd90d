// Stand-in for the host platform: tree nodes and a tree structure over them.
package com.intellij.ui.treeStructure

import com.intellij.openapi.project.Project

abstract class SimpleNode(private val parentNode: SimpleNode? = null) {
  @Suppress("UNUSED_PARAMETER")
  constructor(project: Project?, parent: SimpleNode?) : this(parent)

  abstract fun getChildren(): Array<SimpleNode>

  fun getParent(): SimpleNode? = parentNode

  open val name: String get() = javaClass.simpleName

  override fun toString(): String = name
}

abstract class SimpleTreeStructure {
  abstract fun getRootElement(): Any

  open fun getChildElements(element: Any): Array<Any> = arrayOf(*(element as SimpleNode).getChildren())

  open fun getParentElement(element: Any): Any? = (element as SimpleNode).getParent()

  class Impl(private val root: SimpleNode?) : SimpleTreeStructure() {
    override fun getRootElement(): Any = checkNotNull(root) { "the tree structure has no root" }
  }
}
