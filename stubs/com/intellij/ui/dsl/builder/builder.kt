// Stand-in for the host platform: the UI DSL, building a grid of plain Swing components.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextArea
import java.awt.*
import java.awt.event.ItemEvent
import java.util.Vector
import javax.swing.*
import javax.swing.text.JTextComponent

enum class AlignX { FILL }

enum class RowLayout { PARENT_GRID }

/** Rows are grid rows of the panel; a row's last cell spans the rest of the width. */
fun panel(init: Panel.() -> Unit) = DialogPanel().also { Panel(it).init() }

class Panel internal constructor(private val component: DialogPanel) {
  private var rowCount = 0

  fun row(init: Row.() -> Unit) = Row(component, rowCount++).apply {
    init()
    cells.lastOrNull()?.constrain { gridwidth = GridBagConstraints.REMAINDER }
  }
}

class Row internal constructor(private val parent: DialogPanel, private val index: Int) {
  internal val cells = mutableListOf<Cell<*>>()

  fun label(text: String) = cell(JLabel(text))

  fun <T> comboBox(items: Collection<T>) = cell(ComboBox(DefaultComboBoxModel(Vector(items))))

  fun textArea() = cell(JBTextArea())

  /**
   * The row layout is ignored; every cell goes into the panel's single grid.
   */
  fun layout(rowLayout: RowLayout) = this

  fun visibleIf(property: AtomicBooleanProperty) = apply {
    val update = { visible: Boolean -> cells.forEach { it.component.isVisible = visible } }
    update(property.get())
    property.afterChange(update)
  }

  private fun <T : JComponent> cell(component: T) = Cell(parent, component).also {
    parent.add(component, GridBagConstraints().apply {
      gridx = cells.size
      gridy = index
      anchor = GridBagConstraints.WEST
      insets = Insets(2, 4, 2, 4)
    })
    cells += it
  }
}

class Cell<T : JComponent> internal constructor(private val parent: DialogPanel, val component: T) {
  fun onChanged(listener: (T) -> Unit) = apply {
    when (val c = component) {
      is JComboBox<*> -> c.addItemListener { if (it.stateChange == ItemEvent.SELECTED) listener(component) }
      is JTextComponent -> c.document.addUndoableEditListener { listener(component) }
    }
  }

  fun align(align: AlignX) = apply { constrain { fill = GridBagConstraints.HORIZONTAL; weightx = 1.0 } }

  internal fun constrain(change: GridBagConstraints.() -> Unit) {
    val layout = parent.layout as GridBagLayout
    layout.setConstraints(component, layout.getConstraints(component).apply(change))
  }
}

fun <T : JTextArea> Cell<T>.rows(rows: Int) = apply { component.rows = rows }
