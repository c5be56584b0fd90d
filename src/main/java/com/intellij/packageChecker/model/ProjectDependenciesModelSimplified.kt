/*
 * Describes how the IDE sees a project's dependencies: declared dependencies per file or module,
 * resolved library dependencies, and the current module set as a StateFlow. The default
 * project-level method flattens each module's declarations into plain packages. refresh lets
 * callers ask the model to update.
 */
package com.intellij.packageChecker.model

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.api.PackageDeclaration
import com.intellij.packageChecker.inspection.VulnerableLibrariesLocalInspection
import com.intellij.packageChecker.service.getInspectionInstanceIfIgnoringEnabled
import com.intellij.psi.PsiFile
import kotlinx.coroutines.flow.StateFlow

/**
 * Central source of information about project dependencies from the IDE point of view.
 */
internal sealed interface ProjectDependenciesModelSimplified {
  /**
   * Collectors receive the current module set first and then every change to it.
   */
  val modules: StateFlow<Set<ModuleModel>>

  /**
   * E.g. Gradle, Maven, go.mod, built-in in Java and others...
   */
  fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration>

  fun declaredDependencies(module: Module): List<PackageDeclaration>
  /**
   * Walks the snapshot's modules lazily and collects each declaration's package into one list,
   * without removing duplicates across modules.
   */
  fun declaredDependencies(project: ProjectSnapshot): List<Package> {
    return project.modules.asSequence()
      .flatMap { module ->
        val inspectionInstance: VulnerableLibrariesLocalInspection? = getInspectionInstanceIfIgnoringEnabled(module.project)
        // The inspection is looked up per module, so ignore rules are checked against that
        // module's name.
        if (inspectionInstance != null) {
          declaredDependencies(module)
            .filterNot { packageDeclaration -> inspectionInstance.isIgnorable(packageDeclaration.pkg, module.name) }
        }
        else {
          // executeSynchronously blocks the calling thread until the read action finishes; a
          // non-blocking read action is restarted if a write action interrupts it.
          ReadAction.nonBlocking<List<PackageDeclaration>> { declaredDependencies(module) }.executeSynchronously()
        }
      }
      .map { it.pkg }.toList()
  }

  /**
   * Gradle, Maven, IDE... has their own model
   */
  fun libraryDependencies(module: Module): List<LibraryDependency<ResolvedExternalId>>

  fun refresh()
  /**
   * The project argument is ignored by default and the call goes to the parameterless refresh.
   */
  fun refresh(project: Project) = refresh()
}
