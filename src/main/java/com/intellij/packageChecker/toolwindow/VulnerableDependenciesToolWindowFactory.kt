/*
 * Builds the tool window's content: a scrolled JTree over a Swing tree model whose root is
 * replaced by a fresh snapshot whenever a signal arrives on a conflated channel that is handed to
 * the tree structure. A coroutine launched in the structure's scope drains the channel, rebuilds
 * the structure and copies its elements into DefaultMutableTreeNode objects off the Swing thread.
 */
package com.intellij.packageChecker.toolwindow

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.packageChecker.toolwindow.tree.VulnerableDependenciesTreeStructure
import com.intellij.packageChecker.toolwindow.tree.filter.ShowSafeFilter
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

// the dependency tree of the project's modules, rebuilt on each signal of the model or of the check
class VulnerableDependenciesToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // Conflated, so a burst of signals sent during one rebuild collapses into a single further
    // rebuild.
    val updateTree = Channel<Unit>(Channel.CONFLATED)
    val structure = VulnerableDependenciesTreeStructure.createTreeStructure(
      project.service<ProjectDependenciesModelImpl>().modules, ShowSafeFilter(), updateTree, project, project.coroutineScope.coroutineContext)
    val model = DefaultTreeModel(null)
    toolWindow.component.add(JScrollPane(JTree(model)))
    // Copies the structure recursively as it stands after rebuild, so Swing never reads the
    // structure's own elements.
    fun treeNode(element: Any): DefaultMutableTreeNode =
      DefaultMutableTreeNode(element).apply { structure.getChildElements(element).forEach { add(treeNode(it)) } }
    structure.launch {
      for (update in updateTree) {
        structure.rebuild()
        val root = treeNode(structure.rootElement)
        // Only setRoot runs on the event thread, and the node tree is complete before it is
        // posted.
        SwingUtilities.invokeLater { model.setRoot(root) }
      }
    }
  }
}
