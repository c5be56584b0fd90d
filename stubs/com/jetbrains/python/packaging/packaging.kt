// Stand-in for the host platform: Python package requirements.
package com.jetbrains.python.packaging

import com.jetbrains.python.packaging.requirement.*

data class PyRequirement(val name: String, val versionSpecs: List<PyRequirementVersionSpec> = emptyList()) {
  override fun toString() = name + versionSpecs.joinToString(",") { it.relation.presentableText + it.version }
}

fun pyRequirement(name: String, relation: PyRequirementRelation, version: String) =
  PyRequirement(name, listOf(PyRequirementVersionSpec(relation, version)))
