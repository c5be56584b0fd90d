// Stand-in for the host platform: the panel a commit is made from.
package com.intellij.openapi.vcs

import com.intellij.openapi.project.Project

interface CheckinProjectPanel {
  val project: Project
}
