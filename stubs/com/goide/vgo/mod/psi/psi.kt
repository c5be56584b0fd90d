// Stand-in for the host platform: go.mod PSI and its parser (require lines and blocks; other directives are skipped).
package com.goide.vgo.mod.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.impl.*

/** A comment, quoted string (group 1: inside the quotes), parenthesis or word. */
private val TOKEN = Regex("""//.*|"([^"\n]*)"|"[^"\n]*|`[^`\n]*`?|[()]|(?:(?!//)[^\s()"`])+""")
private val MatchResult.end get() = range.last + 1

class VgoFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  init {
    val lines = TOKEN.findAll(text).filter { !it.value.startsWith("//") }.groupBy { text.lastIndexOf('\n', it.range.first) }.values.toList()
    var i = 0
    while (i < lines.size) {
      val line = lines[i++]
      val isRequire = line[0].value == "require"
      if (line.getOrNull(1)?.value == "(") {
        val close = (i until lines.size).firstOrNull { lines[it][0].value == ")" } ?: lines.size
        if (isRequire) {
          val directive = VgoRequireDirective(this, line[0].range.first, lines.getOrNull(close)?.get(0)?.end ?: text.length)
          lines.subList(i, close).forEach { VgoModuleSpec(directive, it[0], it.getOrNull(1)) }
        }
        i = close + 1
      } else if (isRequire && line.size > 1) VgoModuleSpec(VgoRequireDirective(this, line[0].range.first, line.last().end), line[1], line.getOrNull(2))
    }
  }
}

class VgoRequireDirective(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class VgoModuleSpec(parent: PsiElement, path: MatchResult, version: MatchResult?) : PsiElementBase(parent, path.range.first, (version ?: path).end) {
  val identifier = (path.groups[1]?.range ?: path.range).let { VgoModulePath(this, it.first, it.last + 1) }
  val moduleVersion = version?.let { VgoModuleVersion(this, it.range.first, it.end) }
}

class VgoModulePath(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  override val text: String get() = super.text.orEmpty()
}

class VgoModuleVersion(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  override val text: String get() = super.text.orEmpty()
}
