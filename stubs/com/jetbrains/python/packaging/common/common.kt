// Stand-in for the host platform: Python packages as a package manager lists them.
package com.jetbrains.python.packaging.common

import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.requirement.PyRequirementVersionSpec

data class PythonPackage(val name: String, val versionSpecs: List<PyRequirementVersionSpec>)

fun List<PythonPackage>.toRequirements() = map { PyRequirement(it.name, it.versionSpecs) }
