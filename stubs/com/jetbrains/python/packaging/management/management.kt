// Stand-in for the host platform: the package manager of a Python SDK (declared packages from requirements.txt).
package com.jetbrains.python.packaging.management

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.psi.PsiManager
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.requirement.PyRequirementVersionSpec
import com.jetbrains.python.requirements.RequirementsFile
import com.jetbrains.python.sdk.baseDir
import java.util.concurrent.CopyOnWriteArrayList

class PythonPackageManager(val module: Module) {
  val installs = CopyOnWriteArrayList<String>()

  /**
   * Only records each requirement's text in installs; nothing is installed, unlike the real
   * package manager.
   */
  fun install(requirements: List<PyRequirement>) = requirements.forEach { installs += it.toString() }

  suspend fun getRootDependenciesFile() = requirementsFile()

  internal fun requirementsFile() =
    module.baseDir?.findChild("requirements.txt")?.let { PsiManager.getInstance(module.project).findFile(it) } as? RequirementsFile

  companion object { fun forSdk(project: Project, sdk: Sdk) = sdk.module.getService(PythonPackageManager::class.java) }
}

fun PythonPackageManager.listDeclaredPackagesAsync() = requirementsFile()?.requirements?.map { req ->
  PyRequirement(req.name, req.versionspec?.versionOneList.orEmpty().map { PyRequirementVersionSpec(it.relation, it.versionStmt.text.orEmpty()) })
}
