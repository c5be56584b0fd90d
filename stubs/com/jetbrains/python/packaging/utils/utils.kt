// Stand-in for the host platform: coroutines for Python packaging work.
package com.jetbrains.python.packaging.utils

import com.intellij.openapi.project.Project
import kotlinx.coroutines.*

object PyPackageCoroutine {
  fun launch(project: Project, body: suspend CoroutineScope.() -> Unit) = project.coroutineScope.launch(block = body)
}
