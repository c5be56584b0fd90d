// Stand-in for the host platform: Python requirement version specifiers.
package com.jetbrains.python.packaging.requirement

enum class PyRequirementRelation(val presentableText: String) {
  LT("<"), LTE("<="), GT(">"), GTE(">="), EQ("=="), NE("!="), COMPATIBLE("~="), STR_EQ("===");

  companion object {
    fun fromPresentableText(text: String): PyRequirementRelation? = entries.firstOrNull { it.presentableText == text }
  }
}

data class PyRequirementVersionSpec(val relation: PyRequirementRelation, val version: String) {
  val presentableText: String get() = relation.presentableText + version
}
