// Stand-in for the host platform: the Go modules integration setting of a project.
package com.goide.vgo.configuration

import com.intellij.openapi.project.Project

class VgoProjectSettings {
  @Volatile private var integrationEnabled = true

  fun isIntegrationEnabled() = integrationEnabled
  fun setIntegrationEnabled(enabled: Boolean) { integrationEnabled = enabled }

  companion object { fun getInstance(project: Project) = project.getService(VgoProjectSettings::class.java) }
}
