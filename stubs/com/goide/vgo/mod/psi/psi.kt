// Stand-in for the host platform: go.mod PSI and its parser (require lines and blocks; other directives are skipped).
package com.goide.vgo.mod.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.*

/** A comment, quoted string, parenthesis or word. */
private val TOKEN = Regex("""//.*|"[^"\n]*"?|`[^`\n]*`?|[()]|(?:(?!//)[^\s()"`])+""")
private val MatchResult.end get() = range.last + 1

class VgoFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  init {
    val lines = TOKEN.findAll(text).filter { !it.value.startsWith("//") }.groupBy { text.lastIndexOf('\n', it.range.first) }.values.toList()
    var i = 0
    while (i < lines.size) {
      val line = lines[i]
      val isRequire = line[0].value == "require"
      if (line.getOrNull(1)?.value == "(") {
        val close = (i + 1 until lines.size).firstOrNull { lines[it][0].value == ")" } ?: lines.size
        if (isRequire) {
          val directive = VgoRequireDirective(this, line[0].range.first, lines.getOrNull(close)?.get(0)?.end ?: text.length)
          for (j in i + 1 until close) moduleSpec(directive, lines[j])
        }
        i = close + 1
      } else {
        if (isRequire && line.size > 1) moduleSpec(VgoRequireDirective(this, line[0].range.first, line.last().end), line.drop(1))
        i++
      }
    }
  }

  private fun moduleSpec(directive: VgoRequireDirective, tokens: List<MatchResult>) {
    val path = tokens[0]
    val version = tokens.getOrNull(1)
    val spec = VgoModuleSpec(directive, path.range.first, (version ?: path).end)
    val quote = if (path.value.length > 1 && path.value.startsWith('"') && path.value.endsWith('"')) 1 else 0
    VgoModulePath(spec, path.range.first + quote, path.end - quote)
    version?.let { VgoModuleVersion(spec, it.range.first, it.end) }
  }
}

class VgoRequireDirective(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class VgoModuleSpec(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val identifier get() = children.filterIsInstance<VgoModulePath>().first()
  val moduleVersion get() = children.filterIsInstance<VgoModuleVersion>().firstOrNull()
}

class VgoModulePath(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  override val text: String get() = super.text.orEmpty()
}

class VgoModuleVersion(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  override val text: String get() = super.text.orEmpty()
}
