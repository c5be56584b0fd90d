// Stand-in for the host platform: the Python SDK of a module.
package com.jetbrains.python.sdk

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.projectRoots.Sdk

val Module.baseDir get() = ProjectUtil.guessModuleDir(this)

val Module.pythonSdk: Sdk? get() = getService(Sdk::class.java)
