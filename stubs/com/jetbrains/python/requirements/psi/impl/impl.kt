// Stand-in for the host platform: requirements.txt PSI node implementations.
package com.jetbrains.python.requirements.psi.impl

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.PsiElementBase
import com.jetbrains.python.requirements.psi.Versionspec

/** One requirement line (without its comment); [name] is the package name as written. */
class NameReqImpl(parent: PsiElement?, startOffset: Int, endOffset: Int, override val name: String)
  : PsiElementBase(parent, startOffset, endOffset), PsiNamedElement {
  val versionspec: Versionspec? get() = children.filterIsInstance<Versionspec>().firstOrNull()
}
