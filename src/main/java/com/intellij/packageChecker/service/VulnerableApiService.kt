/*
 * Per-module service that maps fully qualified API names to the module's vulnerable packages. A
 * flow derived from the checker's statuses reloads that map from the repository, and it is kept as
 * a StateFlow that starts eagerly at null. The init block launches a collector over its non-null
 * values. Inspections read the current value without suspending. In batch mode,
 * vulnerablePathsExisted first blocks until a value arrives; on the fly it answers false and marks
 * highlighting for restart.
 */
package com.intellij.packageChecker.service

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.ProjectUtil
import com.intellij.packageChecker.PackageCheckerBundle
import com.intellij.packageChecker.RegistryKeys
import com.intellij.packageChecker.fus.PackageCheckerUsageStat
import com.intellij.packageChecker.go.GoNavigateToDependencyQuickFix
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.PackageType
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.packageChecker.model.simplifiedCoordinates
import com.intellij.psi.PsiElement
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Keys are compared by both the name and the package, so one name in two packages makes two keys.
 */
data class QualifiedNameAndNavigatable(val fqn: String, val pkg: Package)

/**
 * Loads the vulnerable API FQNs of the module's vulnerable packages after each check.
 */
class VulnerableApiService(val module: Module, scope: CoroutineScope) {
  val logger: Logger = Logger.getInstance(VulnerableApiService::class.java)
  /**
   * The value vulnerablePathsExisted returns once data is present.
   */
  val vulnerableMethodsExisted = AtomicBoolean(false)

  /**
   * Volatile, because it is set during highlighting and read from other threads.
   */
  @Volatile
  var highlightingRestartRequired = false

  /**
   * The map values are the packages' statuses, typed Any?.
   */
  data class LibrariesFqnVulnerabilities(val map: Map<QualifiedNameAndNavigatable, Any?>, val vulnerableMethods: Set<String>)

  // null until the first load
  val librariesFqnVulnerabilitiesFlow: StateFlow<LibrariesFqnVulnerabilities?> =
    LibrariesFqnMappedFlow(UnitMappedFlow(PackageChecker.getInstance(module.project).statuses).map { loadLibrariesFqnMap() }, this)
      .stateIn(scope, SharingStarted.Eagerly, null)

  /**
   * Properties initialize in declaration order, so the flow exists before this block collects from
   * it.
   */
  init {
    scope.launch { librariesFqnVulnerabilitiesFlow.filterNotNull().collect(HighlightingRestartCollector(this@VulnerableApiService)) }
  }

  private suspend fun loadLibrariesFqnMap(): Map<QualifiedNameAndNavigatable, Any?> {
    val checker = PackageChecker.getInstance(module.project)
    // Uses the current model snapshot without refreshing it. ModuleModel.packages includes
    // transitive packages, and distinct removes repeats.
    val pkgs = module.project.service<ProjectDependenciesModelImpl>().modules.value.filter { it.name == module.name }
      .flatMap { it.packages }.distinct().filter { checker.isVulnerable(checker.getStatus(it)) }
    // zip pairs each package with its answer by position and stops at the shorter list. For
    // example, [p1, p2] with [["a.B.c"], []] gives {(a.B.c, p1): status(p1)}. A failed request
    // gives empty lists, and so an empty map.
    return pkgs.zip(checker.repository.getVulnerableApi(RegistryKeys.vulnerableApiPath, pkgs))
      .flatMap { (pkg, fqns) -> fqns.map { QualifiedNameAndNavigatable(it, pkg) to checker.getStatus(pkg) } }.toMap()
  }

  /**
   * On the fly nothing is awaited: while no data is loaded the answer is false, and highlighting restarts once it comes.
   */
  fun vulnerablePathsExisted(isOnTheFly: Boolean): Boolean {
    // A value of null means no load has finished yet.
    if (librariesFqnVulnerabilitiesFlow.value == null) {
      if (isOnTheFly) {
        highlightingRestartRequired = true
        return false
      }
      // In batch mode this blocks until the first non-null value is available.
      runBlockingMaybeCancellable {
        HeadlessSynchronizationService.getInstance(module.project).awaitLibrariesFqnVulnerabilities(librariesFqnVulnerabilitiesFlow.filterNotNull())
      }
    }
    return vulnerableMethodsExisted.get()
  }

  /**
   * False while no data is loaded.
   */
  fun isSuspiciousMethodName(name: String): Boolean = librariesFqnVulnerabilitiesFlow.value?.vulnerableMethods?.contains(name) == true

  fun registerProblemIfVulnerable(fqn: String, holder: ProblemsHolder, element: PsiElement) {
    // Nothing is registered while no data is loaded.
    val matches = librariesFqnVulnerabilitiesFlow.value?.map?.keys.orEmpty().filter { it.fqn == fqn }
    matches.forEach { (_, pkg) ->
      val goMod = ProjectUtil.guessModuleDir(module)?.findChild("go.mod")
      // A navigation fix is offered only for go packages, and only when go.mod exists in the
      // module's guessed directory.
      val fixes = listOfNotNull<LocalQuickFix>(goMod?.takeIf { pkg.type == PackageType.go }?.let { GoNavigateToDependencyQuickFix(it, pkg.name) })
      // Each match is its own problem, so a name found in two packages is reported twice.
      holder.registerProblem(element, PackageCheckerBundle.message("inspection.vulnerable.api.usage", fqn, pkg.simplifiedCoordinates()),
                             *fixes.toTypedArray())
    }
    // The number of matches is logged only when it is at least one.
    if (matches.isNotEmpty()) PackageCheckerUsageStat.localPathInspectionResult.log(matches.size)
  }

  companion object {
    fun getInstance(module: Module): VulnerableApiService = module.service()
  }
}
