// Stand-in for the host platform: a tree structure that shows only what a filter lets through.
package com.intellij.ui.treeStructure.filtered

import com.intellij.ui.treeStructure.SimpleTreeStructure

fun interface ElementFilter<T> {
  fun shouldBeShowing(value: T): Boolean
}

/** [rebuild] takes a snapshot of the shown tree from the base. */
open class FilteringTreeStructure(filter: ElementFilter<*>, private val base: SimpleTreeStructure) {
  @Suppress("UNCHECKED_CAST")
  private val filter = filter as ElementFilter<Any>
  @Volatile
  private var snapshot = mapOf<Any, Array<Any>>()

  val rootElement: Any get() = base.getRootElement()

  /** The shown children: from the last [rebuild], or read now from the base for an element it did not reach. */
  fun getChildElements(element: Any): Array<Any> = snapshot[element] ?: readChildren(element)

  open fun rebuild() {
    val fresh = HashMap<Any, Array<Any>>()
    val pending = ArrayDeque(listOf(rootElement))
    while (pending.isNotEmpty()) {
      val element = pending.removeFirst()
      fresh[element] = readChildren(element).also { pending.addAll(it) }
    }
    snapshot = fresh
  }

  private fun readChildren(element: Any): Array<Any> =
    base.getChildElements(element).filter { filter.shouldBeShowing(it) }.toTypedArray()
}
