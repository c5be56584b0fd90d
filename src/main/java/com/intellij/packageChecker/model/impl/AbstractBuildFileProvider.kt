/*
 * Defines a build system's provider. Each provider says which files and modules it supports, reads
 * declarations from a file, maps packages to their declared roots, and rewrites a declared
 * version. It also names the dependency model class that the inspection uses for its files.
 * forFile picks a provider for a file from the extension point.
 */
package com.intellij.packageChecker.model.impl

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.ProjectDependenciesModel
import com.intellij.psi.PsiFile

abstract class AbstractBuildFileProvider(private val project: Project) {
  abstract fun getId(): String

  /**
   * Ties this provider to the ProjectDependenciesModel extension that the inspection queries for
   * the provider's files.
   */
  internal abstract fun getProjectDependenciesModelClass(): Class<out ProjectDependenciesModel>

  abstract fun supports(file: PsiFile): Boolean

  abstract fun supports(module: Module): Boolean

  abstract fun importedPackages(module: Module): List<Package>

  abstract fun declaredDependencies(file: PsiFile): List<PackageDeclaration>

  // each of the given packages mapped to the declared root packages that bring it in
  abstract fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, Set<Package>>

  /**
   * Changes the declared version in the file; callers refresh the model afterwards.
   */
  abstract fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String)

  companion object {
    val EP_NAME = ProjectExtensionPointName<AbstractBuildFileProvider>("com.intellij.packageChecker.buildFileProvider")

    // The first registered extension whose supports(file) is true wins, so when two providers
    // accept a file only the earlier one is used. The result is null when none accepts it.
    fun forFile(file: PsiFile): AbstractBuildFileProvider? = EP_NAME.getExtensions(file.project).firstOrNull { it.supports(file) }
  }
}
