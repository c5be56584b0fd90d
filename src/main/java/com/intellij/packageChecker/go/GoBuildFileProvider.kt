/*
 * Handles go.mod files. A module's go.mod is looked up in the module's guessed directory, and each
 * require spec becomes a declaration that points at that spec's element. The provider reports no
 * imported packages and no roots, so go.mod gets direct findings only and never transitive ones.
 * Version updates parse a throwaway require line and splice its version element into the real
 * file. GoProjectDependenciesModel connects this provider to the model extension point, and its
 * every query goes back through the provider.
 */
package com.intellij.packageChecker.go

import com.goide.vgo.mod.psi.VgoFile
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.impl.AbstractBuildFileProvider
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class GoBuildFileProvider(private val project: Project) : AbstractBuildFileProvider(project) {
  override fun getId(): String = "go"

  override fun getProjectDependenciesModelClass(): Class<GoProjectDependenciesModel> = GoProjectDependenciesModel::class.java

  /**
   * Gives null when the module directory can't be guessed, when it has no go.mod, when that file
   * has no PSI, or when the file is not enabled.
   */
  fun moduleScript(module: Module): PsiFile? =
    ProjectUtil.guessModuleDir(module)?.findChild("go.mod")?.let { PsiManager.getInstance(project).findFile(it) }?.takeIf { it.isEnabled() }

  override fun supports(file: PsiFile): Boolean = file.isEnabled()

  /**
   * A module counts as Go exactly when moduleScript finds an enabled go.mod for it.
   */
  override fun supports(module: Module): Boolean = moduleScript(module) != null

  override fun importedPackages(module: Module): List<Package> = emptyList()

  override fun declaredDependencies(file: PsiFile): List<PackageDeclaration> =
    getDependencies(file).mapNotNull { spec -> spec.toPackage()?.let { PackageDeclaration(it, spec) } }

  /**
   * The empty map means the inspection never reports transitive problems for a go.mod.
   */
  override fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, Set<Package>> = emptyMap()

  /**
   * Rewrites the version of every module spec of that path.
   */
  override fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String) {
    // The spec's text is lowercased and compared with pkg.name as stored, and every matching spec
    // is rewritten, so a path required twice gets both specs changed.
    getDependencies(file).filter { it.identifier.text.lowercase() == pkg.name }.forEach { spec ->
      val replacement = getDependencies(VgoFile(project, null, "require ${spec.identifier.text} $version")).first().moduleVersion
      // If the throwaway spec has no version element, or the real spec has none, that spec is left
      // unchanged.
      if (replacement != null) spec.moduleVersion?.replace(replacement)
    }
  }
}

internal class GoProjectDependenciesModel(project: Project) : ProjectDependenciesModelImpl(project) {
  /**
   * The provider is looked up again on each access, through the getter.
   */
  private val provider get() = provider<GoBuildFileProvider>()

  /**
   * The guard makes non-Go files give nothing when ProjectDependenciesModelImpl gathers
   * declarations from every model.
   */
  override fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> =
    if (provider.supports(psiFile)) provider.declaredDependencies(psiFile) else emptyList()

  override fun declaredDependencies(module: Module): List<PackageDeclaration> =
    provider.moduleScript(module)?.let { declaredDependencies(it) }.orEmpty()

  /**
   * No roots, which agrees with the provider's empty getRoots.
   */
  override fun getRoots(file: PsiFile): Map<Package, Set<Package>> = emptyMap()
}
