/*
 * Reads npm declarations straight from package.json. Every dependency property whose value is a
 * string literal becomes a package with no namespace, declared at that property. Module queries go
 * through NpmBuildFileProvider's moduleScript, and there are no roots, so npm gets direct findings
 * only.
 */
package com.intellij.packageChecker.javascript

import com.intellij.json.psi.JsonStringLiteral
import com.intellij.lang.javascript.buildTools.npm.PackageJsonCommonUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.PackageType
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.psi.PsiFile

// reads the dependency sections of package.json itself
internal class NpmProjectDependenciesModel(project: Project) : ProjectDependenciesModelImpl(project) {
  override fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> {
    // Files that are not package.json give no declarations.
    val packageJsonFile = PackageJsonCommonUtil.asPackageJsonFile(psiFile) ?: return emptyList()
    return PackageJsonCommonUtil.getAllDependencies(packageJsonFile).mapNotNull { property ->
      val version = (property.value as? JsonStringLiteral)?.value ?: return@mapNotNull null
      // The property name is used whole as the package name, and the namespace stays null.
      PackageDeclaration(Package.create(project, PackageType.npm, null, property.name, version), property)
    }
  }

  /**
   * With no script for the module, the result is an empty list.
   */
  override fun declaredDependencies(module: Module): List<PackageDeclaration> =
    provider<NpmBuildFileProvider>().moduleScript(module)?.let { declaredDependencies(it) }.orEmpty()

  override fun getRoots(file: PsiFile): Map<Package, Set<Package>> = emptyMap()
}
