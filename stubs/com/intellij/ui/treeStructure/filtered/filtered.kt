// Stand-in for the host platform: a tree structure that shows only what a filter lets through.
package com.intellij.ui.treeStructure.filtered

import com.intellij.ui.treeStructure.SimpleTreeStructure

fun interface ElementFilter<T> {
  fun shouldBeShowing(value: T): Boolean
}

open class FilteringTreeStructure(private val filter: ElementFilter<Any>, private val base: SimpleTreeStructure) {
  @Volatile
  private var snapshot = mapOf<Any, Array<Any>>()

  /**
   * Elements here are the base values; the platform wraps each in a FilteringNode.
   */
  val rootElement get() = base.getRootElement()

  fun getChildElements(element: Any) = snapshot[element] ?: readChildren(element)

  open fun rebuild() {
    val fresh = HashMap<Any, Array<Any>>()
    fun read(element: Any) {
      fresh[element] = readChildren(element).also { it.forEach(::read) }
    }
    read(rootElement)
    snapshot = fresh
  }

  private fun readChildren(element: Any) =
    base.getChildElements(element).filter(filter::shouldBeShowing).toTypedArray()
}
