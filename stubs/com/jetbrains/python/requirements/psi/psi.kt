// Stand-in for the host platform: requirements.txt PSI nodes.
package com.jetbrains.python.requirements.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase

class Versionspec(parent: PsiElement?, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val versionOneList get() = children.filterIsInstance<VersionOne>()
}

/** One clause, e.g. `==2.19.0`; [relation] is its operator text. */
class VersionOne(parent: PsiElement?, startOffset: Int, endOffset: Int, val relation: String)
  : PsiElementBase(parent, startOffset, endOffset) {
  val versionStmt get() = children.filterIsInstance<VersionStmt>().first()
}

class VersionStmt(parent: PsiElement?, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)
