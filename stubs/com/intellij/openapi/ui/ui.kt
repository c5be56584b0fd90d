// Stand-in for the host platform: dialogs and messages on plain Swing.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.*
import javax.swing.*

class DialogPanel : JPanel(GridBagLayout())

class ComboBox<T>(model: ComboBoxModel<T>) : JComboBox<T>(model) {
  @Suppress("UNCHECKED_CAST")
  val item: T get() = selectedItem as T
}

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

  fun show() {
    // createCenterPanel runs on every show here, while the platform's DialogWrapper builds its
    // content once in init(), which does nothing in this stub.
    val panel = createCenterPanel().also { contentPanel = it }
    lastShown = this
    if (GraphicsEnvironment.isHeadless()) return
    onEdt {
      val dialog = JDialog(null, title, Dialog.ModalityType.MODELESS)
      dialog.defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
      panel?.let { dialog.add(it, BorderLayout.CENTER) }
      if (createSouth) dialog.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
        add(JButton(okButtonText).apply { addActionListener { doOKAction() }; dialog.rootPane.defaultButton = this })
        add(JButton(cancelButtonText).apply { addActionListener { close() } })
      }, BorderLayout.SOUTH)
      window = dialog
      dialog.pack()
      dialog.setLocationRelativeTo(null)
      dialog.isVisible = true
    }
  }

  fun clickDefaultButton() = doOKAction()

  protected open fun doOKAction() = close()

  private fun close() {
    window?.dispose()
  }

  fun validate() = window?.validate()

  fun pack() = window?.pack()

  companion object {
    @Volatile
    var lastShown: DialogWrapper? = null

    private fun onEdt(action: () -> Unit) =
      if (SwingUtilities.isEventDispatchThread()) action() else SwingUtilities.invokeAndWait(action)
  }
}

object Messages {
  /**
   * The platform shows a modal dialog and waits; this prints the message and shows a non-modal one
   * later, returning at once.
   */
  fun showErrorDialog(project: Project?, message: String, title: String) {
    println("$title: $message")
    if (!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeLater {
      JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog(title).apply { isModal = false; isVisible = true }
    }
  }
}
