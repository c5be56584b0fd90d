/*
 * Adds npm as a build-file provider. A module counts as supported only when its guessed root
 * directory holds a valid package.json. Dependency roots come from the registered npm dependencies
 * model. Version updates rewrite the matching dependency entries in package.json. importedPackages
 * and declaredDependencies return empty lists.
 */
package com.intellij.packageChecker.javascript

import com.intellij.json.psi.JsonElementGenerator
import com.intellij.lang.javascript.buildTools.npm.PackageJsonCommonUtil
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.ProjectDependenciesModel
import com.intellij.packageChecker.model.impl.AbstractBuildFileProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class NpmBuildFileProvider(private val project: Project) : AbstractBuildFileProvider(project) {
  override fun getId(): String {
    return "npm"
  }

  override fun getProjectDependenciesModelClass(): Class<NpmProjectDependenciesModel> {
    return NpmProjectDependenciesModel::class.java
  }

  /**
   * The lookup runs under a blocking read action. It yields null when the module or project is
   * disposed, when no package.json is found, or when the file is invalid.
   */
  fun moduleScript(module: Module): PsiFile? {
    return runReadActionBlocking {
      val moduleRootDir = if (module.isDisposed) null else ProjectUtil.guessModuleDir(module)
      val moduleRootPackageJson = PackageJsonUtil.findChildPackageJsonFile(moduleRootDir)
      if (project.isDisposed || moduleRootPackageJson == null || moduleRootPackageJson.isValid.not()) return@runReadActionBlocking null
      PsiManager.getInstance(project).findFile(moduleRootPackageJson)
    }
  }

  override fun supports(file: PsiFile): Boolean {
    return PackageJsonCommonUtil.isPackageJsonFile(file)
  }

  override fun supports(module: Module): Boolean {
    // Each call repeats the full read-action lookup from moduleScript.
    return moduleScript(module) != null
  }

  @Suppress("UnstableApiUsage")
  override fun importedPackages(module: Module): List<Package> {
    return emptyList()
  }

  override fun declaredDependencies(file: PsiFile): List<PackageDeclaration> {
    return emptyList()
  }

  override fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, Set<Package>> {
    // findExtensionOrFail throws if no NpmProjectDependenciesModel extension is registered. The
    // pkgs argument is not used here.
    val model = ProjectDependenciesModel.EP_NAME.findExtensionOrFail(NpmProjectDependenciesModel::class.java, project)

    return model.getRoots(file)
  }

  override fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String) {
    val packageJsonFile = PackageJsonCommonUtil.asPackageJsonFile(file) ?: return

    // Every property from getAllDependencies whose name equals the package name is rewritten, not
    // just the first one. For example, "lodash": "^4.17.0" updated to 4.17.21 becomes "lodash":
    // "4.17.21", so any range prefix is replaced along with the old value.
    PackageJsonCommonUtil.getAllDependencies(packageJsonFile)
      .filter { property -> property.name == pkg.name }
      .forEach {
        JsonElementGenerator(it.project).let { generator ->
          it.value?.replace(generator.createStringLiteral(version))
        }
      }
  }


}
