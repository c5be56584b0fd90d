// Stand-in for the host platform: requirements.txt PSI node implementations.
package com.jetbrains.python.requirements.psi.impl

import com.intellij.psi.*
import com.intellij.psi.impl.*
import com.jetbrains.python.requirements.psi.Versionspec

class NameReqImpl(parent: PsiElement?, startOffset: Int, endOffset: Int, override val name: String)
  : PsiElementBase(parent, startOffset, endOffset), PsiNamedElement {
  val versionspec get() = children.filterIsInstance<Versionspec>().firstOrNull()
}
