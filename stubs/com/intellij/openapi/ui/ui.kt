// Stand-in for the host platform: dialogs and messages on plain Swing.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dialog
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import java.awt.GridBagLayout
import java.awt.Window
import javax.swing.ComboBoxModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JComboBox
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.SwingUtilities

class DialogPanel : JPanel(GridBagLayout())

class ComboBox<T>(model: ComboBoxModel<T>) : JComboBox<T>(model) {
  @Suppress("UNCHECKED_CAST")
  var item: T
    get() = selectedItem as T
    set(value) {
      selectedItem = value
    }
}

@Suppress("UNUSED_PARAMETER")
abstract class DialogWrapper(project: Project?, parentComponent: Component?, canBeParent: Boolean,
                             ideModalityType: IdeModalityType, private val createSouth: Boolean) {
  enum class IdeModalityType { MODELESS }

  var title: String = ""
    set(value) {
      field = value
      window?.let { w -> onEdt { w.title = value } }
    }
  var okButtonText: String = "OK"
  var cancelButtonText: String = "Cancel"
  var exitCode: Int = CANCEL_EXIT_CODE
    private set
  val isOK: Boolean get() = exitCode == OK_EXIT_CODE

  /** The center panel, built by [show]. */
  var contentPanel: JComponent? = null
    private set

  /** The window [show] opened; null when headless. */
  var window: JDialog? = null
    private set

  protected abstract fun createCenterPanel(): JComponent?

  protected fun init() {}

  /** Builds the center panel and, unless headless, opens it with OK and Cancel in a modeless window. */
  fun show() {
    val panel = createCenterPanel()
    contentPanel = panel
    lastShown = this
    if (GraphicsEnvironment.isHeadless()) return
    onEdt {
      val dialog = JDialog(null as Window?, title, Dialog.ModalityType.MODELESS)
      dialog.defaultCloseOperation = JDialog.DO_NOTHING_ON_CLOSE
      dialog.addWindowListener(object : java.awt.event.WindowAdapter() {
        override fun windowClosing(e: java.awt.event.WindowEvent) = doCancelAction()
      })
      panel?.let { dialog.contentPane.add(it, BorderLayout.CENTER) }
      if (createSouth) {
        val ok = JButton(okButtonText).apply { addActionListener { doOKAction() } }
        val cancel = JButton(cancelButtonText).apply { addActionListener { doCancelAction() } }
        dialog.contentPane.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(ok); add(cancel) }, BorderLayout.SOUTH)
        dialog.rootPane.defaultButton = ok
      }
      window = dialog
      dialog.pack()
      dialog.setLocationRelativeTo(null)
      dialog.isVisible = true
    }
  }

  /** What pressing OK does. */
  fun clickDefaultButton() = doOKAction()

  protected open fun doOKAction() = close(OK_EXIT_CODE)

  open fun doCancelAction() = close(CANCEL_EXIT_CODE)

  fun close(exitCode: Int) {
    this.exitCode = exitCode
    window?.let { w -> onEdt { w.dispose() } }
  }

  fun validate() {
    window?.validate()
  }

  fun pack() {
    window?.pack()
  }

  companion object {
    const val OK_EXIT_CODE: Int = 0
    const val CANCEL_EXIT_CODE: Int = 1

    /** The dialog that [show] was last called on. */
    @Volatile
    var lastShown: DialogWrapper? = null

    private fun onEdt(action: () -> Unit) =
      if (SwingUtilities.isEventDispatchThread()) action() else SwingUtilities.invokeAndWait(action)
  }
}

/** Messages are printed as `title: message`; with a display they also show in a window that does not block. */
@Suppress("UNUSED_PARAMETER")
object Messages {
  @JvmStatic
  fun showErrorDialog(project: Project?, message: String, title: String) = show(message, title, JOptionPane.ERROR_MESSAGE)

  @JvmStatic
  fun showInfoMessage(project: Project?, message: String, title: String) = show(message, title, JOptionPane.INFORMATION_MESSAGE)

  private fun show(message: String, title: String, type: Int) {
    println("$title: $message")
    if (GraphicsEnvironment.isHeadless()) return
    SwingUtilities.invokeLater {
      JOptionPane(message, type).createDialog(title).apply { isModal = false; isVisible = true }
    }
  }
}
