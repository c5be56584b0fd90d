// Stand-in for the host platform: Python requirement version specifiers.
package com.jetbrains.python.packaging.requirement

enum class PyRequirementRelation(val presentableText: String) {
  LT("<"), LTE("<="), GT(">"), GTE(">="), EQ("=="), NE("!="), COMPATIBLE("~="), STR_EQ("===")
}

data class PyRequirementVersionSpec(val relation: PyRequirementRelation, val version: String)
