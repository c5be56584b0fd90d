// Stand-in for the host platform: go.mod PSI and its parser (require lines and blocks; other directives are skipped).
package com.goide.vgo.mod.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileBase

class VgoFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  private class Token(val text: String, val start: Int) {
    val end: Int get() = start + text.length
  }

  init {
    val lines = tokenize(text)
    var i = 0
    while (i < lines.size) {
      val line = lines[i]
      val isRequire = line[0].text == "require"
      if (line.getOrNull(1)?.text == "(") {
        val close = (i + 1 until lines.size).firstOrNull { lines[it][0].text == ")" } ?: lines.size
        if (isRequire) {
          val directive = VgoRequireDirective(this, line[0].start, lines.getOrNull(close)?.get(0)?.end ?: text.length)
          for (j in i + 1 until close) moduleSpec(directive, lines[j])
        }
        i = close + 1
      }
      else {
        if (isRequire && line.size > 1) moduleSpec(VgoRequireDirective(this, line[0].start, line.last().end), line.drop(1))
        i++
      }
    }
  }

  private fun moduleSpec(directive: VgoRequireDirective, tokens: List<Token>) {
    val path = tokens[0]
    val version = tokens.getOrNull(1)
    val spec = VgoModuleSpec(directive, path.start, (version ?: path).end)
    val quoted = path.text.length > 1 && path.text.startsWith('"') && path.text.endsWith('"')
    VgoModulePath(spec, if (quoted) path.start + 1 else path.start, if (quoted) path.end - 1 else path.end)
    version?.let { VgoModuleVersion(spec, it.start, it.end) }
  }

  /** The tokens of each non-blank line: words, quoted strings, parentheses; comments dropped. */
  private fun tokenize(text: String): List<List<Token>> {
    val lines = mutableListOf<List<Token>>()
    var offset = 0
    for (line in text.split('\n')) {
      val tokens = mutableListOf<Token>()
      var i = 0
      while (i < line.length) {
        val c = line[i]
        val next = when {
          c.isWhitespace() -> i + 1
          line.startsWith("//", i) -> line.length
          c == '(' || c == ')' -> i + 1
          c == '"' || c == '`' -> line.indexOf(c, i + 1).let { if (it < 0) line.length else it + 1 }
          else -> (i until line.length).firstOrNull { j ->
            line[j].isWhitespace() || line[j] in "()\"`" || line.startsWith("//", j)
          } ?: line.length
        }
        if (!c.isWhitespace() && !line.startsWith("//", i)) tokens += Token(line.substring(i, next), offset + i)
        i = next
      }
      if (tokens.isNotEmpty()) lines += tokens
      offset += line.length + 1
    }
    return lines
  }
}

/** One `require` line or block; its children are the module specs. */
class VgoRequireDirective(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class VgoModuleSpec(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val identifier: VgoModulePath get() = children.filterIsInstance<VgoModulePath>().first()
  val moduleVersion: VgoModuleVersion? get() = children.filterIsInstance<VgoModuleVersion>().firstOrNull()
}

class VgoModulePath(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  override val text: String get() = super.text.orEmpty()
}

class VgoModuleVersion(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  override val text: String get() = super.text.orEmpty()
}
