// Stand-in for the host platform: coroutines for Python packaging work.
package com.jetbrains.python.packaging.utils

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object PyPackageCoroutine {
  fun launch(project: Project, body: suspend CoroutineScope.() -> Unit): Job = project.coroutineScope.launch(block = body)
}
