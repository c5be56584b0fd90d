// Stand-in for the host platform: a plain PSI node over a range of its file's text, and a file node.
package com.intellij.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*

open class PsiElementBase(final override val parent: PsiElement?, val startOffset: Int = 0, val endOffset: Int = 0) : PsiElement {
  private val childList = mutableListOf<PsiElement>()
  init { (parent as? PsiElementBase)?.childList?.add(this) }

  override val children get() = childList.toTypedArray()
  override val containingFile: PsiFile? get() = this as? PsiFile ?: parent?.containingFile
  override val project get() = containingFile!!.project
  override val nextSibling get() = parent?.children?.let { it.getOrNull(it.indexOf(this) + 1) }
  override val text get() = (containingFile as? PsiFileBase)?.fileText?.substring(startOffset, endOffset)
  override val textOffset get() = startOffset
  override val isValid get() = containingFile?.isValid ?: true

  override fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)
  /** Rewrites the file's text on disk; the file is parsed anew on its next lookup. */
  override fun replace(newElement: PsiElement) = newElement.also {
    (containingFile as PsiFileBase).replaceText(startOffset, endOffset, it.text.orEmpty())
  }
  override fun toString() = "${javaClass.simpleName}($text)"
}

open class PsiFileBase(override val project: Project, override val virtualFile: VirtualFile?, val fileText: String)
  : PsiElementBase(null, 0, fileText.length), PsiFile {
  private var currentText = fileText
  private val edits = mutableListOf<Pair<Int, Int>>() // original end, change of length

  override val name get() = virtualFile?.name ?: ""
  /**
   * Any edit invalidates the whole tree, unlike the platform's in-place PSI changes.
   */
  override val isValid get() = edits.isEmpty() && (virtualFile?.isValid ?: true)

  /** Ranges are of the text as parsed; earlier replacements of this tree shift them. */
  fun replaceText(start: Int, end: Int, newText: String) {
    val shift = edits.filter { it.first <= start }.sumOf { it.second }
    currentText = currentText.replaceRange(start + shift, end + shift, newText)
    edits += end to newText.length - (end - start)
    virtualFile?.let { java.nio.file.Files.writeString(it.toNioPath(), currentText) }
  }
}
