// Stand-in for the host platform: the highlighting daemon, which here only counts its restarts.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.project.Project

class DaemonCodeAnalyzer {
  val restartReasons = java.util.concurrent.CopyOnWriteArrayList<String>()
  fun restart(reason: String) { restartReasons += reason }
  companion object { fun getInstance(project: Project) = project.getService(DaemonCodeAnalyzer::class.java) }
}
