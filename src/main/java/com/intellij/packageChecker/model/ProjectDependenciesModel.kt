package com.intellij.packageChecker.model

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.psi.PsiFile

/**
 * A build system's model; each provider names its own through getProjectDependenciesModelClass().
 */
internal interface ProjectDependenciesModel : ProjectDependenciesModelSimplified {
  /**
   * Each transitive package of the file's dependencies mapped to the declared packages that bring it in.
   */
  fun getRoots(file: PsiFile): Map<Package, Set<Package>>

  companion object {
    // Each model is found here by its class. ProjectDependenciesModelImpl also iterates all of the
    // registered models.
    val EP_NAME = ProjectExtensionPointName<ProjectDependenciesModel>("com.intellij.packageChecker.projectDependenciesModel")
  }
}
