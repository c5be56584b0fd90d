// Stand-in for the host platform: a project opened from a folder, with one module rooted there.
package com.intellij.openapi.project

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.launch
import java.nio.file.Path

class Project(val basePath: String) : ComponentManager() {
  val name: String = Path.of(basePath).fileName.toString()
  val modules: List<Module> = listOf(Module(this, name, Path.of(basePath)))
  val disposed: Condition<Any?> = Condition { isDisposed }
}

class ProjectManager {
  /** Opens the folder as a project and launches the start-up activities that plugin.xml registers. */
  fun loadAndOpenProject(path: String): Project {
    val project = Project(Path.of(path).toAbsolutePath().normalize().toString())
    PluginXml.implementationClasses("com.intellij.postStartupActivity").forEach { activityClass ->
      val activity = activityClass.getDeclaredConstructor().newInstance() as ProjectActivity
      project.coroutineScope.launch { activity.execute(project) }
    }
    return project
  }

  fun closeProject(project: Project) = project.dispose()

  companion object {
    private val instance = ProjectManager()
    fun getInstance(): ProjectManager = instance
  }
}

object ProjectUtil {
  fun guessModuleDir(module: Module): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(module.rootPath)
}
