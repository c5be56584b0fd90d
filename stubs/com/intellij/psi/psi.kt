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

interface PsiNamedElement : PsiElement {
  val name: String?
}

interface PsiFile : PsiNamedElement {
  val virtualFile: VirtualFile?
  override val name: String
}

open class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}
  open fun visitFile(file: PsiFile) = visitElement(file)

  companion object {
    @JvmField
    val EMPTY_VISITOR: PsiElementVisitor = object : PsiElementVisitor() {}
  }
}

interface HintedPsiElementVisitor {
  fun getHintPsiElements(): List<Class<*>>
}

class PsiManager(private val project: Project) {
  private val files = HashMap<VirtualFile, PsiFile>()

  /** Parses the file by its name; the tree is kept while the file's text stays the same. */
  fun findFile(file: VirtualFile): PsiFile? = synchronized(files) {
    if (!file.isValid || file.isDirectory) return null
    val text = String(file.contentsToByteArray(), Charsets.UTF_8)
    files[file]?.takeIf { it.isValid && (it as PsiFileBase).fileText == text }?.let { return it }
    val psiFile = when {
      file.name == "requirements.txt" -> RequirementsFile(project, file, text)
      file.name == "go.mod" -> VgoFile(project, file, text)
      file.name.endsWith(".json") -> JsonFile(project, file, text)
      file.name.endsWith(".lock") || file.name.endsWith(".toml") -> TomlFile(project, file, text)
      else -> PsiFileBase(project, file, text)
    }
    psiFile.also { files[file] = it }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}

interface ResolveResult {
  val element: PsiElement?
  val isValidResult: Boolean
}
