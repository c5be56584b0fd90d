// Stand-in for the host platform: modules of a project.
package com.intellij.openapi.module

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import java.nio.file.Path

class Module(val project: Project, val name: String, val rootPath: Path) : ComponentManager()

class ModuleManager(private val project: Project) {
  val modules: Array<Module> get() = project.modules.toTypedArray()

  companion object {
    fun getInstance(project: Project): ModuleManager = ModuleManager(project)
  }
}

object ModuleUtilCore {
  /** The module whose folder holds the element's file. */
  fun findModuleForPsiElement(element: PsiElement): Module? {
    val path = element.containingFile?.virtualFile?.toNioPath() ?: return null
    return element.project.modules.firstOrNull { path.startsWith(it.rootPath) }
  }
}
