// Stand-in for the host platform: Python package requirements.
package com.jetbrains.python.packaging

import com.jetbrains.python.packaging.requirement.PyRequirementRelation
import com.jetbrains.python.packaging.requirement.PyRequirementVersionSpec

data class PyRequirement(val name: String, val versionSpecs: List<PyRequirementVersionSpec> = emptyList()) {
  /** `name==version`, several specs joined by commas. */
  val presentableText: String get() = name + versionSpecs.joinToString(",") { it.presentableText }

  override fun toString(): String = presentableText
}

fun pyRequirement(name: String, relation: PyRequirementRelation, version: String): PyRequirement =
  PyRequirement(name, listOf(PyRequirementVersionSpec(relation, version)))
