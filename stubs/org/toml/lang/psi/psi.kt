// Stand-in for the host platform: TOML PSI, read by a small reader for the subset lock files use.
package org.toml.lang.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.*

/** Children: top-level key-values, then tables and array tables as siblings in file order. */
class TomlFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  init { TomlReader(text).read().forEach { it.build(this) } }
}

class TomlKey(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class TomlTableHeader(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val key: TomlKey? get() = children.firstOrNull() as? TomlKey
}

/** Children: the header, then the key-values. */
abstract class TomlHeaderOwner(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val header: TomlTableHeader get() = children.first() as TomlTableHeader
}

class TomlTable(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlHeaderOwner(parent, startOffset, endOffset)

class TomlArrayTable(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlHeaderOwner(parent, startOffset, endOffset)

class TomlKeyValue(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val key: TomlKey get() = children.first() as TomlKey
  val value: TomlValue? get() = children.getOrNull(1) as? TomlValue
}

abstract class TomlValue(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

/** A string, number or boolean, as raw TOML text. */
class TomlLiteral(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlValue(parent, startOffset, endOffset)

class TomlArray(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlValue(parent, startOffset, endOffset) {
  val elements: List<TomlValue> get() = children.filterIsInstance<TomlValue>()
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
    while (skip(lines = true) != null) try {
      if (peek() != '[') keyValue().let { keyValue -> table?.run { children += keyValue; end = i } ?: top.add(keyValue) }
      else {
        val array = s.startsWith("[[", i)
        table = node(if (array) ::TomlArrayTable else ::TomlTable) {
          children += node(::TomlTableHeader) {
            i += if (array) 2 else 1
            skip()
            children += key()
            skip()
            expect(if (array) "]]" else "]")
          }
        }.also { top += it }
      }
    }
    catch (_: IllegalStateException) {
      i = lineEnd() // Unreadable statement: skipped up to the end of its line.
    }
    return top
  }

  private fun node(make: (PsiElement, Int, Int) -> PsiElement, read: TomlSyntaxNode.() -> Unit) = TomlSyntaxNode(make, i, i).apply {
    read()
    check(i > start)
    end = i
  }

  private fun keyValue() = node(::TomlKeyValue) {
    children += key()
    skip()
    expect("=")
    skip()
    children += value()
  }

  private fun key() = node(::TomlKey) {
    if (peek() == '"' || peek() == '\'') string() else while (peek()?.let { it.isLetterOrDigit() || it in "_-." } == true) i++
  }

  private fun value(): TomlSyntaxNode = when (peek()) {
    '[' -> node(::TomlArray) { items(']') { children += value() } }
    '{' -> node(::TomlInlineTable) { items('}') { children += keyValue() } }
    '"', '\'' -> node(::TomlLiteral) { string() }
    else -> node(::TomlLiteral) {
      while (i < s.length && s[i] !in ",]}#\r\n") i++
      while (i > start && s[i - 1].isWhitespace()) i--
    }
  }

  private fun items(close: Char, item: () -> Unit) {
    i++
    while (skip(lines = true) != close) {
      item()
      if (skip(lines = true) == ',') i++ else check(peek() == close)
    }
    i++
  }

  private fun string() {
    val quote = s[i]
    val delimiter = if (s.startsWith("$quote$quote$quote", i)) "$quote$quote$quote" else "$quote"
    i += delimiter.length
    while (!s.startsWith(delimiter, i)) {
      check(i < s.length && (delimiter.length == 3 || s[i] != '\n'))
      i += if (quote == '"' && s[i] == '\\') 2 else 1
    }
    i += delimiter.length
  }

  private fun peek() = s.getOrNull(i)

  private fun lineEnd() = s.indexOf('\n', i).takeIf { it >= 0 } ?: s.length

  private fun expect(token: String) {
    check(s.startsWith(token, i))
    i += token.length
  }

  /** Skips spaces, with [lines] also line breaks and comments; gives the next character. */
  private fun skip(lines: Boolean = false): Char? {
    while (i < s.length) when {
      s[i] == ' ' || s[i] == '\t' || lines && s[i].isWhitespace() -> i++
      lines && s[i] == '#' -> i = lineEnd()
      else -> break
    }
    return peek()
  }
}
