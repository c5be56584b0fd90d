// Stand-in for the host platform: requirements.txt PSI nodes.
package com.jetbrains.python.requirements.psi

import com.intellij.psi.*
import com.intellij.psi.impl.*
import com.jetbrains.python.packaging.requirement.PyRequirementRelation

class Versionspec(parent: PsiElement?, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val versionOneList get() = children.filterIsInstance<VersionOne>()
}

class VersionOne(parent: PsiElement?, startOffset: Int, endOffset: Int, val relation: PyRequirementRelation)
  : PsiElementBase(parent, startOffset, endOffset) {
  val versionStmt get() = children.filterIsInstance<VersionStmt>().first()
}

class VersionStmt(parent: PsiElement?, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)
