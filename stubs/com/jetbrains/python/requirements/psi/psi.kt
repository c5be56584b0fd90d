// Stand-in for the host platform: requirements.txt PSI nodes.
package com.jetbrains.python.requirements.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase

/** The version clauses of one requirement, e.g. `>=1.0,<2.0`. */
class Versionspec(parent: PsiElement?, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val versionOneList: List<VersionOne> get() = children.filterIsInstance<VersionOne>()
}

/** One clause, e.g. `==2.19.0`; [relation] is its operator text. */
class VersionOne(parent: PsiElement?, startOffset: Int, endOffset: Int, val relation: String)
  : PsiElementBase(parent, startOffset, endOffset) {
  val versionStmt: VersionStmt get() = children.filterIsInstance<VersionStmt>().first()
}

/** The version text of a clause, e.g. `2.19.0`. */
class VersionStmt(parent: PsiElement?, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)
