// Stand-in for the host platform: extension points filled from plugin.xml.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project

class ProjectExtensionPointName<T : Any>(val name: String) {
  fun getExtensions(project: Project) = com.intellij.ide.plugins.PluginXml.implementationClasses(name).map { project.getService(it) as T }

  fun <V : T> findExtensionOrFail(instanceOf: Class<V>, project: Project) =
    requireNotNull(getExtensions(project).filterIsInstance(instanceOf).firstOrNull()) { "could not find extension implementation $instanceOf" }
}
