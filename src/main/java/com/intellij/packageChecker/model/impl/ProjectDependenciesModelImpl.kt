/*
 * Combines every registered dependency model into one project-wide view, and holds a StateFlow of
 * per-module trees that is computed lazily on first access and replaced by refresh. Each tree
 * pairs a module's declared packages with the transitive packages found by inverting getRoots over
 * the files that declare them. Subclasses reuse provider() and override the file, module and root
 * queries so that they answer for one build system.
 */
package com.intellij.packageChecker.model.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.fus.PackageCheckerUsageStat
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.LibraryDependency
import com.intellij.packageChecker.model.ModuleModel
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.ProjectDependenciesModel
import com.intellij.packageChecker.model.ProjectSnapshot
import com.intellij.packageChecker.model.ResolvedExternalId
import com.intellij.psi.PsiFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The project's model over every build system's model. The per-build-system models extend it and override only
 * the declared dependencies and getRoots.
 */
@Service(Service.Level.PROJECT)
internal open class ProjectDependenciesModelImpl(protected val project: Project) : ProjectDependenciesModel {
  /**
   * The extensions are read again on each access, so a model registered later is included.
   */
  private val models: List<ProjectDependenciesModel> get() = ProjectDependenciesModel.EP_NAME.getExtensions(project)

  // computed on first use, so that the first value is already the project's
  private val modulesState by lazy { MutableStateFlow(computeModules()) }

  /**
   * Reading modules triggers the lazy first computation of the module trees.
   */
  override val modules: StateFlow<Set<ModuleModel>> get() = modulesState

  /**
   * The models' lists are joined; each model is expected to return nothing for files it does not
   * handle.
   */
  override fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> = models.flatMap { it.declaredDependencies(psiFile) }

  override fun declaredDependencies(module: Module): List<PackageDeclaration> = models.flatMap { it.declaredDependencies(module) }

  /**
   * When several models map the same package, their root sets are merged: x→{r1} and x→{r2} give
   * x→{r1, r2}.
   */
  override fun getRoots(file: PsiFile): Map<Package, Set<Package>> =
    models.flatMap { it.getRoots(file).entries }.groupBy({ it.key }, { it.value }).mapValues { it.value.flatten().toSet() }

  /**
   * Gives the first registered provider of class T, and throws NoSuchElementException if there is
   * none.
   */
  protected inline fun <reified T : AbstractBuildFileProvider> provider(): T =
    AbstractBuildFileProvider.EP_NAME.getExtensions(project).filterIsInstance<T>().first()

  override fun libraryDependencies(module: Module): List<LibraryDependency<ResolvedExternalId>> = emptyList()

  /**
   * Recomputes the trees on the calling thread. StateFlow does not emit a value equal to the
   * current one, so an unchanged result reaches no collectors.
   */
  override fun refresh() {
    modulesState.value = computeModules()
  }

  private fun computeModules(): Set<ModuleModel> {
    val start = System.currentTimeMillis()
    // Every module of the project gets one ModuleModel.
    val modules = ModuleManager.getInstance(project).modules.map { module ->
      val declarations = models.flatMap { model ->
        model.declaredDependencies(module).also { if (it.isNotEmpty()) PackageCheckerUsageStat.supportedBuildModel.log(model.javaClass) }
      }
      // a root's transitive packages: the inverse of getRoots over the files that declare the module's dependencies
      val transitive = declarations.mapNotNull { it.psiElement.containingFile }.distinct()
        .flatMap { file -> getRoots(file).flatMap { (pkg, roots) -> roots.map { it to pkg } } }
        .groupBy({ it.first }, { Dependency(it.second, emptySet()) })
      // The transitive map is looked up by Package equality, so a declared package whose version
      // differs from a root key gets no children.
      val declared = declaredDependencies(ProjectSnapshot(listOf(module)))
      // The module name serves as both the id and the name; toSet merges equal dependencies.
      ModuleModel(module.name, module.name, declared.map { Dependency(it, transitive[it].orEmpty().toSet()) }.toSet())
    }.toSet()
    // Logs the total number of declared dependencies over all modules, and the time taken in
    // milliseconds.
    PackageCheckerUsageStat.collectDeclaredDependencies.log(modules.sumOf { it.dependencies.size }, System.currentTimeMillis() - start)
    return modules
  }
}
