// Stand-in for the host platform: extension points filled from plugin.xml.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = ApplicationManager.getApplication().extensionInstances(name) as List<T>

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

class ProjectExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getExtensions(project: Project): List<T> = project.extensionInstances(name) as List<T>

  fun <V : T> findExtensionOrFail(instanceOf: Class<V>, project: Project): V =
    getExtensions(project).firstNotNullOfOrNull { instanceOf.takeIf { c -> c.isInstance(it) }?.cast(it) }
    ?: throw IllegalArgumentException("could not find extension implementation $instanceOf")
}
