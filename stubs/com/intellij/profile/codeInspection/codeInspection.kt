// Stand-in for the host platform: the project's inspection profile, one instance of each inspection in plugin.xml.
package com.intellij.profile.codeInspection

import com.intellij.codeInspection.InspectionProfileEntry
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.project.Project

class InspectionToolWrapper(val tool: InspectionProfileEntry)

class InspectionProfile {
  private val tools: List<InspectionToolWrapper> by lazy {
    PluginXml.implementationClasses("com.intellij.localInspection").map {
      InspectionToolWrapper(it.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as InspectionProfileEntry)
    }
  }

  fun getInspectionTool(shortName: String, project: Project): InspectionToolWrapper? =
    tools.firstOrNull { it.tool.getShortName() == shortName }
}

class InspectionProjectProfileManager(private val project: Project) {
  val currentProfile: InspectionProfile = InspectionProfile()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): InspectionProjectProfileManager =
      project.getService(InspectionProjectProfileManager::class.java)
  }
}
