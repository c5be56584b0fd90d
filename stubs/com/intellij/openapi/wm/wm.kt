// Stand-in for the host platform: a tool window is a Swing panel that its factory fills.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JPanel

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}

class ToolWindow {
  val component = JPanel(BorderLayout())
}
