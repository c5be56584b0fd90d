// Stand-in for the host platform: package installs with progress in the UI; here recorded by the SDK's package manager.
package com.jetbrains.python.packaging.management.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.management.PythonPackageManager

object PythonPackageManagerUI { fun forSdk(project: Project, sdk: Sdk) = PythonPackageManager.forSdk(project, sdk) }

suspend fun PythonPackageManager.installPyRequirementsBackground(requirements: List<PyRequirement>) = install(requirements)
