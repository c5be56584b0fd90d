/*
 * Requirements-file model: declarations and module scripts come from
 * RequirementsTxtBuildFileProvider. Roots are asked for only the packages listed in the module's
 * poetry and uv lock files. The provider then maps each of those to the declared requirements that
 * reach it.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.packageChecker.python.utils.parseLockFilePackages
import com.intellij.packageChecker.python.utils.poetryLockFile
import com.intellij.packageChecker.python.utils.uvLockFile
import com.intellij.psi.PsiFile
import com.jetbrains.python.extensions.toPsi
import org.toml.lang.psi.TomlFile

internal class RequirementsTxtDependenciesModel(project: Project) : ProjectDependenciesModelImpl(project) {
  /**
   * The provider is looked up again on each access, through the getter.
   */
  private val provider get() = provider<RequirementsTxtBuildFileProvider>()

  /**
   * Files the provider does not support give nothing, so other build systems' files pass through
   * this model without results.
   */
  override fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> =
    if (provider.supports(psiFile)) provider.declaredDependencies(psiFile) else emptyList()

  override fun declaredDependencies(module: Module): List<PackageDeclaration> =
    provider.moduleScript(module)?.let { declaredDependencies(it) }.orEmpty()

  // the candidates are the packages of the module's lock files
  override fun getRoots(file: PsiFile): Map<Package, Set<Package>> {
    // Only files this provider supports get roots.
    if (!provider.supports(file)) return emptyMap()
    val module = ModuleUtilCore.findModuleForPsiElement(file) ?: return emptyMap()
    // Either lock file may be missing. A file that does not parse as TOML is skipped.
    val lockPackages = listOfNotNull(module.poetryLockFile, module.uvLockFile)
      .mapNotNull { it.toPsi(project) as? TomlFile }
      .flatMap { parseLockFilePackages(project, it) }
    // distinct keeps one entry for a package listed in both lock files with the same version.
    return provider.getRoots(file, lockPackages.distinct())
  }
}
