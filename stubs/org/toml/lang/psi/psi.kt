// Stand-in for the host platform: TOML PSI, read by a small reader for the subset lock files use.
package org.toml.lang.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.impl.*

/** Tables are siblings after the top-level key-values. */
class TomlFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  init { TomlReader(text).read().forEach { it.build(this) } }
}

class TomlKey(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class TomlTableHeader(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val key get() = children.firstOrNull() as? TomlKey
}

abstract class TomlHeaderOwner(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val header get() = children.first() as TomlTableHeader
}

class TomlTable(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlHeaderOwner(parent, startOffset, endOffset)

class TomlArrayTable(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlHeaderOwner(parent, startOffset, endOffset)

class TomlKeyValue(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val key get() = children.first() as TomlKey
  val value get() = children.getOrNull(1) as? TomlValue
}

abstract class TomlValue(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class TomlLiteral(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlValue(parent, startOffset, endOffset)

class TomlArray(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlValue(parent, startOffset, endOffset) {
  val elements get() = children.filterIsInstance<TomlValue>()
}

class TomlInlineTable(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlValue(parent, startOffset, endOffset)

private class TomlSyntaxNode(val make: (PsiElement, Int, Int) -> PsiElement, val start: Int, var end: Int) {
  val children = mutableListOf<TomlSyntaxNode>()
  fun build(parent: PsiElement): Unit = make(parent, start, end).let { element -> children.forEach { it.build(element) } }
}

private class TomlReader(private val s: String) {
  private var i = 0

  fun read(): List<TomlSyntaxNode> {
    val top = mutableListOf<TomlSyntaxNode>()
    var table: TomlSyntaxNode? = null
    while (skip() != null) try {
      if (peek() != '[') keyValue().let { (table?.children ?: top).add(it); table?.end = i }
      else {
        val close = if (s.startsWith("[[", i)) "]]" else "]"
        table = node(if (close.length > 1) ::TomlArrayTable else ::TomlTable) {
          children += node(::TomlTableHeader) {
            i += close.length
            skip()
            children += key()
            expect(close)
          }
        }.also { top += it }
      }
    }
    catch (_: IllegalStateException) { i = lineEnd() }
    return top
  }

  private fun node(make: (PsiElement, Int, Int) -> PsiElement, read: TomlSyntaxNode.() -> Unit) = TomlSyntaxNode(make, i, i).apply {
    read()
    check(i > start)
    end = i
  }

  private fun keyValue() = node(::TomlKeyValue) {
    children += key()
    expect("=")
    skip()
    children += value()
  }

  private fun key() = node(::TomlKey) { word() }

  private fun value(): TomlSyntaxNode = when (peek()) {
    '[' -> node(::TomlArray) { items(']') { children += value() } }
    '{' -> node(::TomlInlineTable) { items('}') { children += keyValue() } }
    else -> node(::TomlLiteral) { word() }
  }

  private fun word() {
    if (peek() == '"' || peek() == '\'') string() else while (i < s.length && s[i] !in " \t\r\n#=,]}") i++
  }

  private fun items(close: Char, item: () -> Unit) {
    i++
    while (skip() != close) {
      item()
      if (skip() == ',') i++ else check(peek() == close)
    }
    i++
  }

  private fun string() {
    val quote = s[i]
    val delimiter = "$quote$quote$quote".takeIf { s.startsWith(it, i) } ?: "$quote"
    i += delimiter.length
    while (!s.startsWith(delimiter, i)) {
      check(i < s.length && (delimiter.length > 1 || s[i] != '\n'))
      i += if (s[i] == '\\') 2 else 1
    }
    i += delimiter.length
  }

  private fun peek() = s.getOrNull(i)

  private fun lineEnd() = s.indexOf('\n', i).takeIf { it >= 0 } ?: s.length

  private fun expect(token: String) {
    skip()
    check(s.startsWith(token, i))
    i += token.length
  }

  private fun skip(): Char? {
    while (i < s.length) when {
      s[i].isWhitespace() -> i++
      s[i] == '#' -> i = lineEnd()
      else -> break
    }
    return peek()
  }
}
