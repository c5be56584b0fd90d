/*
 * Builds the vulnerable-dependencies tree as a filtering tree structure around a RootNode, with
 * ShowSafeFilter deciding which nodes appear, and also acts as a coroutine scope for the tree's
 * work. createTreeStructure derives a supervised child context and creates the RootNode with the
 * tree-update channel, the project and that context. It then calls init so the root starts
 * consuming the modules flow. Coordinate lookups go straight to the root, and rebuild clears the
 * root's cache after the filtering structure rebuilds.
 */
package com.intellij.packageChecker.toolwindow.tree

import com.intellij.openapi.project.Project
import com.intellij.packageChecker.model.ModuleModel
import com.intellij.packageChecker.toolwindow.tree.filter.ShowSafeFilter
import com.intellij.packageChecker.toolwindow.tree.nodes.DependencyNode
import com.intellij.packageChecker.toolwindow.tree.nodes.RootNode
import com.intellij.ui.treeStructure.SimpleTreeStructure
import com.intellij.ui.treeStructure.filtered.FilteringTreeStructure

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow

/**
 * The constructor is private, so instances come only from createTreeStructure, which always calls
 * init.
 */
class VulnerableDependenciesTreeStructure private constructor(
    showSafeFilter: ShowSafeFilter,
    override val coroutineContext: CoroutineContext,
    private val rootNode: RootNode?,
    private val modulesFlow: Flow<Set<ModuleModel>>,
) : FilteringTreeStructure(showSafeFilter, SimpleTreeStructure.Impl(rootNode)), CoroutineScope {

    /**
     * Starts the root node on the modules flow; it does nothing when there is no root node.
     */
    internal fun init() {
        rootNode?.start(modulesFlow)
    }

    /**
     * Returns null when there is no root node; otherwise it returns whatever the root finds for
     * that module id and coordinates.
     */
    fun getDependencyNodeByCoordinates(moduleId: String, coordinates: String): DependencyNode? {
        return rootNode?.getDependencyNodeByCoordinates(moduleId, coordinates)
    }

    companion object {
        fun createTreeStructure(
            modulesFlow: Flow<Set<ModuleModel>>,
            showSafeFilter: ShowSafeFilter,
            updateTree: SendChannel<Unit>,
            project: Project,
            context: CoroutineContext
        ): VulnerableDependenciesTreeStructure {
            // A SupervisorJob under the owner's job keeps one failing child coroutine from cancelling
            // the rest of the tree's work and ends with the owner; the name tags these coroutines.
            val newContext =
                context + SupervisorJob(context[Job]) + CoroutineName(VulnerableDependenciesTreeStructure::class.java.name)
            // The apply block runs init before the structure is returned, so callers receive a
            // tree that is already listening to the modules flow.
            return VulnerableDependenciesTreeStructure(
                showSafeFilter = showSafeFilter,
                coroutineContext = newContext,
                rootNode = RootNode(updateTree, project, newContext),
                modulesFlow = modulesFlow
            ).apply { init() }
        }
    }

    /**
     * Clears the root node's cached state after the base rebuild.
     */
    override fun rebuild() {
        super.rebuild()
        rootNode?.cleanUpCache()
    }

}
