// Stand-in for the host platform: dialogs and messages on plain Swing.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dialog
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import java.awt.GridBagLayout
import javax.swing.ComboBoxModel
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.SwingUtilities

class DialogPanel : JPanel(GridBagLayout())

class ComboBox<T>(model: ComboBoxModel<T>) : JComboBox<T>(model) {
  @Suppress("UNCHECKED_CAST")
  val item: T get() = selectedItem as T
}

@Suppress("UNUSED_PARAMETER")
abstract class DialogWrapper(project: Project?, parentComponent: Component?, canBeParent: Boolean,
                             ideModalityType: IdeModalityType, private val createSouth: Boolean) {
  enum class IdeModalityType { MODELESS }

  var title = ""
  var okButtonText = "OK"
  var cancelButtonText = "Cancel"
  var contentPanel: JComponent? = null
    private set
  private var window: JDialog? = null

  protected abstract fun createCenterPanel(): JComponent?

  protected fun init() {}

  /** Builds the center panel and, unless headless, opens it in a modeless window. */
  fun show() {
    val panel = createCenterPanel().also { contentPanel = it }
    lastShown = this
    if (GraphicsEnvironment.isHeadless()) return
    onEdt {
      val dialog = JDialog(null, title, Dialog.ModalityType.MODELESS)
      dialog.defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
      panel?.let { dialog.add(it, BorderLayout.CENTER) }
      if (createSouth) {
        val ok = JButton(okButtonText).apply { addActionListener { doOKAction() } }
        val cancel = JButton(cancelButtonText).apply { addActionListener { close() } }
        dialog.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(ok); add(cancel) }, BorderLayout.SOUTH)
        dialog.rootPane.defaultButton = ok
      }
      window = dialog
      dialog.pack()
      dialog.setLocationRelativeTo(null)
      dialog.isVisible = true
    }
  }

  fun clickDefaultButton() = doOKAction()

  protected open fun doOKAction() = close()

  private fun close() {
    window?.let { onEdt { it.dispose() } }
  }

  fun validate() {
    window?.validate()
  }

  fun pack() {
    window?.pack()
  }

  companion object {
    @Volatile
    var lastShown: DialogWrapper? = null

    private fun onEdt(action: () -> Unit) =
      if (SwingUtilities.isEventDispatchThread()) action() else SwingUtilities.invokeAndWait(action)
  }
}

/** Prints `title: message`; with a display it also shows in a window that does not block. */
object Messages {
  @JvmStatic
  fun showErrorDialog(@Suppress("UNUSED_PARAMETER") project: Project?, message: String, title: String) {
    println("$title: $message")
    if (!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeLater {
      JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog(title).apply { isModal = false; isVisible = true }
    }
  }
}
