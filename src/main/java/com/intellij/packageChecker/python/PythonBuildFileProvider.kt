/*
 * Base provider for Python build files. Subclasses supply the module's build file and the
 * requirements parsed from a file, and this class matches each requirement by name to its element
 * in the file. Transitive roots come from the poetry and uv lock graphs, within the depth limit
 * and only for the lock kinds enabled in the registry. Each root's reachable set is computed
 * first, and the asked-for packages are then mapped back to the roots whose sets contain them.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.RegistryKeys
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.impl.AbstractBuildFileProvider
import com.intellij.packageChecker.python.transitiveDependencies.PoetryTransitiveDependencies
import com.intellij.packageChecker.python.transitiveDependencies.UvTransitiveDependencies
import com.intellij.packageChecker.python.utils.toPackage
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.requirements.psi.impl.NameReqImpl

abstract class PythonBuildFileProvider(protected val project: Project) : AbstractBuildFileProvider(project) {
  abstract fun moduleScript(module: Module): PsiFile?

  abstract fun getRequirementsFromFile(file: PsiFile): List<PyRequirement>

  /**
   * A module is supported exactly when the subclass finds a build file for it.
   */
  override fun supports(module: Module): Boolean = moduleScript(module) != null

  override fun importedPackages(module: Module): List<Package> = emptyList()

  // each requirement paired with the name requirement that declares it in the file
  override fun declaredDependencies(file: PsiFile): List<PackageDeclaration> {
    val nameRequirements = PsiTreeUtil.findChildrenOfType(file, NameReqImpl::class.java)
    // A requirement with no name element in the file is dropped. Names are compared ignoring case,
    // and the first element found is used, so two requirements with the same name point at the
    // same element.
    return getRequirementsFromFile(file).mapNotNull { requirement ->
      nameRequirements.firstOrNull { it.name.equals(requirement.name, ignoreCase = true) }
        ?.let { PackageDeclaration(requirement.toPackage(project), it) }
    }
  }

  // walks the poetry.lock and uv.lock graphs, as the registry toggles allow, from each declared package to the depth limit
  override fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, Set<Package>> {
    // A file outside every module has no roots.
    val module = ModuleUtilCore.findModuleForPsiElement(file) ?: return emptyMap()
    val graph = buildList {
      // Each registry key must be on for its lock file graph to be added.
      if (RegistryKeys.enablePoetryTransitiveDependencies) addAll(PoetryTransitiveDependencies.obtainGraph(module))
      if (RegistryKeys.enableUvTransitiveDependencies) addAll(UvTransitiveDependencies.obtainGraph(module))
    }.associateBy { it.pkg.name.lowercase() }
    // Reachable sets are computed once per declared root, not once per asked package.
    val reachable = declaredDependencies(file).map { it.pkg }.associateWith { root -> reachableFrom(graph, root) }
    // A package maps to every root that reaches it, and packages reached by no root are dropped.
    // For example, with requests reaching {urllib3, idna} and pkgs = [urllib3, click], the result
    // is {urllib3: {requests}}.
    return pkgs.associateWith { pkg -> reachable.filterValues { pkg in it }.keys }.filterValues { it.isNotEmpty() }
  }

  /**
   * Walks the graph breadth-first, one level for each step of the depth limit.
   */
  private fun reachableFrom(graph: Map<String, Dependency>, root: Package): Set<Package> {
    val result = mutableSetOf<Package>()
    // The first level is the root's direct dependencies, looked up by lowercase name; a root
    // missing from the graph gives an empty result.
    var level = graph[root.name.lowercase()]?.dependencies.orEmpty().map { it.pkg }
    // For a→b→c→a with a limit of 2, b is added first and c next, giving {b, c}; with a limit of
    // 3, a is then filtered out as the root. A limit of 0 adds nothing.
    repeat(RegistryKeys.depthLimitOfTransitiveDependencies) {
      // result.add returning false drops packages already seen, which stops cycles and duplicate
      // paths. The root itself is never added.
      level = level.filter { it != root && result.add(it) }.flatMap { graph[it.name.lowercase()]?.dependencies.orEmpty().map { d -> d.pkg } }
    }
    return result
  }
}
