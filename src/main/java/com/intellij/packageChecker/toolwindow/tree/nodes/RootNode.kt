/*
 * Models the dependency tree's nodes: a root holding module nodes, which hold dependency nodes,
 * which recursively hold the packages they bring in. The root collects a flow of module sets,
 * replaces its module array and signals the tree channel. Each dependency node whose package is
 * not yet checked asks the root to poll the package checker and signal again once a status exists.
 * Lookups by module id and coordinates go through a cache that the root keeps until cleanUpCache
 * is called.
 */
package com.intellij.packageChecker.toolwindow.tree.nodes

import com.intellij.openapi.project.Project
import com.intellij.packageChecker.RegistryKeys
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.ModuleModel
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.dto.PackageStatus
import com.intellij.packageChecker.model.simplifiedCoordinates
import com.intellij.packageChecker.service.PackageChecker
import com.intellij.ui.treeStructure.SimpleNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

// the root of the dependency tree: one node per module, rebuilt on each change of the modules
class RootNode(private val updateTree: SendChannel<Unit>, private val project: Project, context: CoroutineContext)
  : SimpleNode(), CoroutineScope {
  /**
   * Every launch in this node, follow included, runs in the context passed in, so cancelling that
   * context's job stops both collection and polling.
   */
  override val coroutineContext: CoroutineContext = context

  /**
   * Replaced as a whole array by the collector, never changed in place; volatile so readers of
   * getChildren see the latest array.
   */
  @Volatile
  private var moduleNodes: Array<SimpleNode> = emptyArray()
  /**
   * Keyed by module id and coordinate string; entries stay after moduleNodes is replaced, until
   * cleanUpCache clears them.
   */
  private val cache = ConcurrentHashMap<Pair<String, String>, DependencyNode>()

  override fun getChildren(): Array<SimpleNode> = moduleNodes

  internal fun start(modulesFlow: Flow<Set<ModuleModel>>) {
    launch {
      // Sorted by name so module order is stable across emissions; each emission builds all-new
      // ModuleNode objects, which build new DependencyNode objects and may start new follow jobs.
      modulesFlow.collect { modules ->
        moduleNodes = modules.sortedBy { it.name }.map { ModuleNode(this@RootNode, project, it) }.toTypedArray()
        updateTree.send(Unit)
      }
    }
  }

  /**
   * Depth-first search: for each child in order, a DependencyNode whose simplified coordinates
   * equal the argument (e.g. "requests:2.19.0") wins, otherwise the search descends into that
   * child. A miss returns null and is not cached.
   */
  fun getDependencyNodeByCoordinates(moduleId: String, coordinates: String): DependencyNode? {
    fun find(node: SimpleNode): DependencyNode? =
      node.getChildren().firstNotNullOfOrNull { (it as? DependencyNode)?.takeIf { n -> n.name == coordinates } ?: find(it) }
    return cache[moduleId to coordinates]
           ?: moduleNodes.firstOrNull { (it as ModuleNode).module.id == moduleId }?.let(::find)?.also { cache[moduleId to coordinates] = it }
  }

  fun cleanUpCache() = cache.clear()

  // a node whose package the check has not answered looks again on the registry's schedule until it is answered
  internal fun follow(node: DependencyNode) = launch {
    // Waits the registry's initial interval first, then polls at the step interval; polling also
    // ends when the project is disposed, answered or not.
    delay(RegistryKeys.initialDependencyNodeUpdateInterval)
    while (!project.isDisposed && !PackageChecker.getInstance(project).isChecked(node.pkg)) {
      delay(RegistryKeys.stepForDependencyNodeUpdateInterval)
    }
    // Signals only when a status exists, so a checked package with no status causes no rebuild.
    if (node.status != null) updateTree.send(Unit)
  }
}

class ModuleNode(root: RootNode, project: Project, val module: ModuleModel) : SimpleNode(project, root) {
  /**
   * Built once at construction, so a module node never reflects later changes to its module; new
   * module sets arrive through RootNode.start.
   */
  private val children: Array<SimpleNode> = module.dependencies.map { DependencyNode(this, root, project, it) }.toTypedArray()

  override val name: String get() = module.name

  override fun getChildren(): Array<SimpleNode> = children
}

// a package with the status of the last check; its children are the packages it brings in
class DependencyNode(parent: SimpleNode, root: RootNode, private val project: Project, dependency: Dependency) : SimpleNode(project, parent) {
  val pkg: Package = dependency.pkg
  private val children: Array<SimpleNode> = dependency.dependencies.map { DependencyNode(this, root, project, it) }.toTypedArray()

  /**
   * Each construction of an unchecked node starts its own follow coroutine on the root, so every
   * rebuild from the model can add further polling jobs.
   */
  init {
    if (!PackageChecker.getInstance(project).isChecked(pkg)) root.follow(this)
  }

  /**
   * Read from the checker on each access; the node stores no status and always shows the latest
   * answer.
   */
  val status: PackageStatus? get() = PackageChecker.getInstance(project).getStatus(pkg)

  /**
   * A null status is passed to isVulnerable as is, so whether an unanswered package counts as safe
   * is up to the checker.
   */
  val isSafe: Boolean get() = !PackageChecker.getInstance(project).isVulnerable(status)

  override val name: String get() = pkg.simplifiedCoordinates()

  override fun getChildren(): Array<SimpleNode> = children
}
