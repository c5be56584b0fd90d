// Stand-in for the host platform: the project's inspection profile, one instance of each inspection in plugin.xml.
package com.intellij.profile.codeInspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.openapi.project.Project

class InspectionToolWrapper(val tool: LocalInspectionTool)

class InspectionProfile {
  private val tools = com.intellij.ide.plugins.PluginXml.implementationClasses("com.intellij.localInspection")
    .map { it.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as LocalInspectionTool }
  /**
   * The project argument is ignored; each tool instance is created once, when this profile is
   * built.
   */
  fun getInspectionTool(shortName: String, project: Project) = tools.firstOrNull { it.getShortName() == shortName }?.let(::InspectionToolWrapper)
}

class InspectionProjectProfileManager {
  val currentProfile = InspectionProfile()
  companion object { fun getInstance(project: Project) = project.getService(InspectionProjectProfileManager::class.java) }
}
