// Stand-in for the host platform: a plain PSI node over a range of its file's text, and a file node.
package com.intellij.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import java.nio.file.Files

/** A node is added to its parent's children when made; its text is its range of the file's text. */
open class PsiElementBase(final override val parent: PsiElement?, val startOffset: Int = 0, val endOffset: Int = 0) : PsiElement {
  private val childList = mutableListOf<PsiElement>()

  init {
    (parent as? PsiElementBase)?.childList?.add(this)
  }

  override val children: Array<PsiElement> get() = childList.toTypedArray()
  override val containingFile: PsiFile? get() = this as? PsiFile ?: parent?.containingFile
  override val project: Project get() = containingFile!!.project
  override val nextSibling: PsiElement?
    get() = parent?.children?.let { siblings -> siblings.getOrNull(siblings.indexOf(this) + 1) }
  override val text: String? get() = (containingFile as? PsiFileBase)?.fileText?.substring(startOffset, endOffset)
  override val textOffset: Int get() = startOffset
  override val isValid: Boolean get() = containingFile?.isValid ?: true

  override fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)

  /** Rewrites the file's text on disk; the file is parsed anew on its next lookup. */
  override fun replace(newElement: PsiElement): PsiElement {
    (containingFile as PsiFileBase).replaceText(startOffset, endOffset, newElement.text.orEmpty())
    return newElement
  }

  override fun toString(): String = "${javaClass.simpleName}(${text})"
}

open class PsiFileBase(override val project: Project, override val virtualFile: VirtualFile?, val fileText: String)
  : PsiElementBase(null, 0, fileText.length), PsiFile {
  private var replaced = false
  private var currentText = fileText
  private val edits = mutableListOf<Pair<Int, Int>>() // original end, change of length


  override val name: String get() = virtualFile?.name ?: ""
  override val isValid: Boolean get() = !replaced && (virtualFile?.isValid ?: true)

  override fun accept(visitor: PsiElementVisitor) = visitor.visitFile(this)

  /** Ranges are of the text as parsed; earlier replacements of this tree shift them. */
  fun replaceText(start: Int, end: Int, newText: String) {
    replaced = true
    val shift = edits.filter { it.first <= start }.sumOf { it.second }
    currentText = currentText.replaceRange(start + shift, end + shift, newText)
    edits += end to newText.length - (end - start)
    virtualFile?.let { Files.writeString(it.toNioPath(), currentText) }
  }
}
