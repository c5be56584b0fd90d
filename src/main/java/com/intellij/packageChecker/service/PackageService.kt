/*
 * Applies the user's choices about dependencies. updateDependency rewrites a declared version
 * through the file's provider and then refreshes the project model. ignoreVulnerability adds an
 * entry to the inspection's ignore list and logs the reason that matches the given text.
 * IgnoreReason titles are read from the message bundle each time they are requested.
 */
package com.intellij.packageChecker.service

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.PackageCheckerBundle
import com.intellij.packageChecker.fus.PackageCheckerUsageStat
import com.intellij.packageChecker.inspection.VulnerableLibrariesLocalInspection
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.impl.AbstractBuildFileProvider
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiFile
import java.util.function.Supplier

@Service(Service.Level.PROJECT)
class PackageService(private val project: Project) {
  /**
   * The version is rewritten before the refresh, so the recomputed modules read the new
   * declaration.
   */
  fun updateDependency(file: PsiFile, pkg: Package, version: String) {
    // With no provider for the file, nothing is changed or logged.
    val provider = AbstractBuildFileProvider.forFile(file) ?: return
    provider.updatePackageDeclaration(file, pkg, version)
    PackageCheckerUsageStat.fixLocal.log()
    // This refreshes the project-level model service, not the per-build-system models.
    project.service<ProjectDependenciesModelImpl>().refresh()
  }

  companion object {
    fun getInstance(project: Project): PackageService = project.service()
  }
}

enum class IgnoreReason(key: String) {
  /**
   * Each key is the suffix of the bundle key "ignoreVulnerabilities.reason.<key>".
   */
  NOT_EXPLOITABLE("notExploitable"), IN_PROGRESS("inProgress"), FIXED_IN_BRANCH("fixedInBranch"), OTHER("other");

  /**
   * The Supplier reads the bundle on every get, not when the entry is created.
   */
  val title: Supplier<String> = Supplier { PackageCheckerBundle.message("ignoreVulnerabilities.reason.$key") }

  companion object {
    /**
     * The titles are listed in the order of the entries.
     */
    fun localizedReasons(): List<String> = entries.map { it.title.get() }
  }
}

// stores the reason, a reason's title or a text of its own, for the package in that module
fun ignoreVulnerability(project: Project, pkg: Package, moduleName: String, reason: String) {
  // If the profile has no such tool, the call returns without recording anything.
  val inspection = getInspectionInstanceIfIgnoringEnabled(project) ?: return
  inspection.ignoredDependencies += VulnerableLibrariesLocalInspection.IgnoredDependency(pkg, moduleName, reason)
  // Free text that equals no title is logged as OTHER; the text itself is stored either way.
  val ignoreReason = IgnoreReason.entries.firstOrNull { it.title.get() == reason } ?: IgnoreReason.OTHER
  PackageCheckerUsageStat.dependencyIsIgnored.log(ignoreReason.name)
}

/**
 * Null when the current profile lacks the tool or the tool is of another class.
 */
fun getInspectionInstanceIfIgnoringEnabled(project: Project): VulnerableLibrariesLocalInspection? =
  InspectionProjectProfileManager.getInstance(project).currentProfile
    .getInspectionTool(VulnerableLibrariesLocalInspection.SHORT_NAME, project)?.tool as? VulnerableLibrariesLocalInspection
