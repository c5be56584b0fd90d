package com.intellij.packageChecker

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.checkin.*
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.packageChecker.toolwindow.tree.VulnerableDependenciesTreeStructure
import com.intellij.packageChecker.toolwindow.tree.filter.ShowSafeFilter
import com.intellij.packageChecker.toolwindow.tree.nodes.DependencyNode
import kotlin.io.path.writeText
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CommitAndTreeTest {
  private fun beforeCheckin(project: Project): CheckinHandler.ReturnResult {
    val factory = PluginXml.implementationClasses("com.intellij.checkinHandlerFactory").single().getDeclaredConstructor().newInstance() as CheckinHandlerFactory
    return factory.createHandler(object : CheckinProjectPanel { override val project = project }, CommitContext()).beforeCheckin()
  }

  @Test
  fun `a commit is cancelled while the project has malicious packages`() {
    assertEquals(CheckinHandler.ReturnResult.CANCEL, beforeCheckin(openProject("requirements.txt" to REQUIREMENTS)))
    assertEquals(CheckinHandler.ReturnResult.COMMIT, beforeCheckin(openProject("requirements.txt" to "requests==2.19.0\n")))
  }

  @Test
  fun `the tree shows modules and their vulnerable dependencies and follows the model`() = runBlocking {
    val project = openProject("requirements.txt" to REQUIREMENTS, "poetry.lock" to POETRY_LOCK).checked()
    val updates = Channel<Unit>(Channel.UNLIMITED)
    val filter = ShowSafeFilter()
    val tree = VulnerableDependenciesTreeStructure.createTreeStructure(project.service<ProjectDependenciesModelImpl>().modules, filter, updates,
                                                                       project, Dispatchers.Default)
    withTimeout(5000) { updates.receive() }
    tree.rebuild()
    val moduleNode = tree.getChildElements(tree.rootElement).single()
    val names = { tree.getChildElements(moduleNode).map { it.toString() } }
    assertEquals(listOf("requests:2.19.0", "evil-pkg:1.0.0"), names())
    val requests = tree.getDependencyNodeByCoordinates(project.name, "requests:2.19.0")!!
    assertEquals("VULNERABLE", requests.status?.status)
    assertEquals(listOf("idna:2.7"), tree.getChildElements(requests).map { (it as DependencyNode).pkg.let { p -> "${p.name}:${p.version}" } })
    filter.showSafe = true
    tree.rebuild()
    assertEquals(listOf("requests:2.19.0", "evil-pkg:1.0.0", "urllib3:1.26.18", "flask:0.0.0-ANY"), names())

    project.vFile("requirements.txt").toNioPath().writeText("requests==2.19.0\n")
    project.service<ProjectDependenciesModelImpl>().refresh()
    withTimeout(5000) { updates.receive() }
    tree.rebuild()
    assertNotSame(requests, tree.getDependencyNodeByCoordinates(project.name, "requests:2.19.0"))
  }
}
