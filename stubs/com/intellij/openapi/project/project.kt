// Stand-in for the host platform: a project opened from a folder, with one module rooted there.
package com.intellij.openapi.project

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.launch
import java.nio.file.Path

class Project(val basePath: String) : ComponentManager() {
  val name = Path.of(basePath).fileName.toString()
  val modules = listOf(Module(this, name, Path.of(basePath)))
  val disposed = Condition<Any?> { isDisposed }
}

class ProjectManager {
  fun loadAndOpenProject(path: String) = Project(Path.of(path).toAbsolutePath().normalize().toString()).also { project ->
    PluginXml.implementationClasses("com.intellij.postStartupActivity").forEach {
      val activity = it.getDeclaredConstructor().newInstance() as ProjectActivity
      project.coroutineScope.launch { activity.execute(project) }
    }
  }
  fun closeProject(project: Project) = project.dispose()
  companion object { fun getInstance() = ProjectManager() }
}

object ProjectUtil {
  fun guessModuleDir(module: Module) = LocalFileSystem.getInstance().findFileByNioFile(module.rootPath)
}
