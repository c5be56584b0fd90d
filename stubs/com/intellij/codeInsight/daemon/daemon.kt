// Stand-in for the host platform: the highlighting daemon, which here only counts its restarts.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class DaemonCodeAnalyzer(private val project: Project) {
  val restartReasons: MutableList<String> = CopyOnWriteArrayList()

  fun restart(reason: String) {
    restartReasons += reason
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DaemonCodeAnalyzer = project.getService(DaemonCodeAnalyzer::class.java)
  }
}
