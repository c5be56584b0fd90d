// Stand-in for the host platform: the PSI tree, its visitors and the file parser dispatch by name.
package com.intellij.psi

import com.goide.vgo.mod.psi.VgoFile
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiFileBase
import com.jetbrains.python.requirements.RequirementsFile
import org.toml.lang.psi.TomlFile

interface PsiElement {
  val project: Project
  val parent: PsiElement?
  val children: Array<PsiElement>
  val containingFile: PsiFile?
  val nextSibling: PsiElement?
  val text: String?
  val textOffset: Int
  val isValid: Boolean
  fun accept(visitor: PsiElementVisitor)
  fun replace(newElement: PsiElement): PsiElement
}

interface PsiNamedElement : PsiElement { val name: String? }

interface PsiFile : PsiNamedElement {
  val virtualFile: VirtualFile?
  override val name: String
}

open class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}
  companion object { val EMPTY_VISITOR = PsiElementVisitor() }
}

interface HintedPsiElementVisitor { fun getHintPsiElements(): List<Class<*>> }

class PsiManager(private val project: Project) {
  private val files = HashMap<VirtualFile, PsiFileBase>()

  /** The tree is kept while the file's text stays the same. */
  fun findFile(file: VirtualFile): PsiFile? = synchronized(files) {
    if (!file.isValid || file.isDirectory) return null
    // Reads the disk on every lookup and picks the file class by name alone; the platform picks it
    // by registered file type and keeps trees in step with documents.
    val text = file.toNioPath().toFile().readText()
    val name = file.name
    files[file]?.takeIf { it.isValid && it.fileText == text } ?: when {
      name == "requirements.txt" -> RequirementsFile(project, file, text)
      name == "go.mod" -> VgoFile(project, file, text)
      name.endsWith(".json") -> JsonFile(project, file, text)
      name.endsWith(".lock") || name.endsWith(".toml") -> TomlFile(project, file, text)
      else -> PsiFileBase(project, file, text)
    }.also { files[file] = it }
  }

  companion object { fun getInstance(project: Project) = project.getService(PsiManager::class.java) }
}

interface ResolveResult {
  val element: PsiElement?
  val isValidResult: Boolean
}
