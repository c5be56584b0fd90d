/*
 * Tests the commit check and the tool window through the classes declared in the plugin XML,
 * instantiated by reflection. The tree test puts a delaying proxy in front of the example
 * database, opens the tool window and waits for its rows, then drives a second tree structure by
 * hand and ignores a package to see both trees change. Disposing the project at the end must
 * cancel the structure's coroutine job.
 */
package com.intellij.packageChecker

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vcs.checkin.*
import com.intellij.openapi.wm.*
import com.intellij.packageChecker.inspection.fix.IgnoreDependencyQuickFix
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.packageChecker.toolwindow.tree.VulnerableDependenciesTreeStructure
import com.intellij.packageChecker.toolwindow.tree.filter.ShowSafeFilter
import com.sun.net.httpserver.HttpServer
import java.net.*
import javax.swing.*
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CommitAndTreeTest {
  /**
   * Runs the single declared checkin handler factory on a panel that supplies only the project.
   */
  private fun beforeCheckin(project: Project): CheckinHandler.ReturnResult {
    val factory = PluginXml.implementationClasses("com.intellij.checkinHandlerFactory").single().getDeclaredConstructor().newInstance() as CheckinHandlerFactory
    return factory.createHandler(object : CheckinProjectPanel { override val project = project }, CommitContext()).beforeCheckin()
  }

  @Test
  fun `a commit is cancelled while the project has malicious packages`() {
    // REQUIREMENTS declares the malicious evil-pkg.
    assertEquals(CheckinHandler.ReturnResult.CANCEL, beforeCheckin(openProject("requirements.txt" to REQUIREMENTS)))
    // requests alone is vulnerable but not malicious, so the commit goes ahead.
    assertEquals(CheckinHandler.ReturnResult.COMMIT, beforeCheckin(openProject("requirements.txt" to "requests==2.19.0\n")))
  }

  @Test
  fun `the tool window's tree shows the vulnerable dependencies once the check answers, and follows the model`() = runBlocking {
    // the database answers a second late, so the tree opens before the check has answered
    val late = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      // Forwards each request to the example server and relays its answer, so the tree first
      // appears with unchecked nodes and follow must trigger the update.
      createContext("/") { exchange ->
        Thread.sleep(1000)
        val connection = URI(server.url + exchange.requestURI).toURL().openConnection().apply { doOutput = true }
        connection.getOutputStream().use { it.write(exchange.requestBody.readBytes()) }
        val answer = connection.getInputStream().readBytes()
        exchange.sendResponseHeaders(200, answer.size.toLong()); exchange.responseBody.use { it.write(answer) }
      }
      start()
    }
    val project = openProject("requirements.txt" to REQUIREMENTS, "poetry.lock" to POETRY_LOCK, dbUrl = "http://127.0.0.1:${late.address.port}")
    val window = ToolWindow()
    val factory = PluginXml.implementationClasses("com.intellij.toolWindow").single().getDeclaredConstructor().newInstance() as ToolWindowFactory
    factory.createToolWindowContent(project, window)
    val model = ((window.component.getComponent(0) as JScrollPane).viewport.view as JTree).model
    // Flattens the Swing model into strings with one leading space per depth level.
    fun rows(node: Any): List<String> = listOf("$node") + (0 until model.getChildCount(node)).flatMap { rows(model.getChild(node, it)).map { " $it" } }
    // Polls up to 100 times at 100 ms, then asserts once, so a mismatch fails after about ten
    // seconds.
    fun awaitRows(vararg dependencies: String) = listOf("RootNode", " ${project.name}", *dependencies).let { expected ->
      repeat(100) { if (model.root?.let(::rows) != expected) Thread.sleep(100) }
      assertEquals(expected, rows(model.root))
    }
    // The default ShowSafeFilter hides urllib3 and flask; idna sits under requests from
    // poetry.lock.
    awaitRows("  requests:2.19.0", "   idna:2.7", "  evil-pkg:1.0.0")

    val updates = Channel<Unit>(Channel.UNLIMITED)
    // Unlimited, so no signal is lost while the test is not receiving; ShowSafeFilter(true) below
    // keeps safe packages, so urllib3 and flask appear.
    val tree = VulnerableDependenciesTreeStructure.createTreeStructure(
      project.service<ProjectDependenciesModelImpl>().modules, ShowSafeFilter(true), updates, project, project.coroutineScope.coroutineContext)
    // Waits for the first module emission before rebuilding.
    withTimeout(5000) { updates.receive() }
    tree.rebuild()
    assertEquals(listOf("requests:2.19.0", "evil-pkg:1.0.0", "urllib3:1.26.18", "flask:0.0.0-ANY"),
                 tree.getChildElements(tree.getChildElements(tree.rootElement).single()).map { it.toString() })
    val requests = tree.getDependencyNodeByCoordinates(project.name, "requests:2.19.0")!!

    val evil = project.inspect(project.file("requirements.txt")).single { it.psiElement.text == "evil-pkg==1.0.0" }
    // Ignoring opens a dialog whose default button confirms it; the model then drops evil-pkg and
    // the first tree follows.
    evil.fixes.filterIsInstance<IgnoreDependencyQuickFix>().single().applyFix(project, evil)
    DialogWrapper.lastShown!!.clickDefaultButton()
    awaitRows("  requests:2.19.0", "   idna:2.7")
    withTimeout(5000) { updates.receive() }
    tree.rebuild()
    // After the model change, the rebuilt structure returns a new node for the same coordinates,
    // so the lookup does not hand back the old node.
    assertNotSame(requests, tree.getDependencyNodeByCoordinates(project.name, "requests:2.19.0"))
    late.stop(0)
    project.dispose()
    // The structure's context comes from the project's coroutine scope, so disposal cancels its
    // job.
    assertTrue(tree.coroutineContext[Job]!!.isCancelled)
  }
}
