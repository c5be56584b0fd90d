// Stand-in for the host platform: the package manager of a Python SDK (declared packages from requirements.txt).
package com.jetbrains.python.packaging.management

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.common.PythonPackage
import com.jetbrains.python.packaging.requirement.PyRequirementRelation
import com.jetbrains.python.packaging.requirement.PyRequirementVersionSpec
import com.jetbrains.python.requirements.RequirementsFile
import com.jetbrains.python.sdk.baseDir
import java.util.concurrent.CopyOnWriteArrayList

/** One per SDK, that is per module. */
class PythonPackageManager(val module: Module) {
  /** The installs asked for, as `name==version`. */
  val installs: MutableList<String> = CopyOnWriteArrayList()

  fun install(requirements: List<PyRequirement>) {
    requirements.forEach { installs += it.presentableText }
  }

  /** The module's requirements.txt. */
  suspend fun getRootDependenciesFile(): PsiFile? = requirementsFile()

  internal fun requirementsFile(): RequirementsFile? =
    module.baseDir?.findChild("requirements.txt")?.let { PsiManager.getInstance(module.project).findFile(it) } as? RequirementsFile

  companion object {
    fun forSdk(project: Project, sdk: Sdk): PythonPackageManager = sdk.module.getService(PythonPackageManager::class.java)
  }
}

/** The packages the module's requirements.txt declares; null without that file. */
fun PythonPackageManager.listDeclaredPackagesAsync(): List<PythonPackage>? =
  requirementsFile()?.requirements?.map { req ->
    PythonPackage(req.name, req.versionspec?.versionOneList.orEmpty().map { one ->
      PyRequirementVersionSpec(PyRequirementRelation.fromPresentableText(one.relation)!!, one.versionStmt.text.orEmpty())
    })
  }
