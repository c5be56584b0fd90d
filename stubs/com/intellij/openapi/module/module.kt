// Stand-in for the host platform: modules of a project.
package com.intellij.openapi.module

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class Module(val project: Project, val name: String, val rootPath: java.nio.file.Path) : ComponentManager()

class ModuleManager(private val project: Project) {
  val modules get() = project.modules.toTypedArray()
  companion object { fun getInstance(project: Project) = ModuleManager(project) }
}

object ModuleUtilCore {
  /**
   * Matches modules by root path prefix, not through the project file index.
   */
  fun findModuleForPsiElement(element: PsiElement) =
    element.containingFile?.virtualFile?.toNioPath()?.let { path -> element.project.modules.firstOrNull { path.startsWith(it.rootPath) } }
}
