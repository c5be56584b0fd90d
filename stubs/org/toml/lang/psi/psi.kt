// Stand-in for the host platform: TOML PSI, read by a small reader for the subset lock files use.
package org.toml.lang.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileBase

/** Children: top-level key-values, then tables and array tables as siblings in file order. */
class TomlFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  init {
    TomlReader(text).read().forEach { it.build(this) }
  }
}

class TomlKey(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class TomlTableHeader(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val key: TomlKey? get() = super.children.firstOrNull() as? TomlKey
}

/** A table's children are its key-values; its header is kept apart. */
abstract class TomlHeaderOwner(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val header: TomlTableHeader get() = super.children.first() as TomlTableHeader
  override val children: Array<PsiElement> get() = super.children.filter { it !is TomlTableHeader }.toTypedArray()
}

/** `[name]` */
class TomlTable(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlHeaderOwner(parent, startOffset, endOffset)

/** `[[name]]` */
class TomlArrayTable(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlHeaderOwner(parent, startOffset, endOffset)

class TomlKeyValue(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset) {
  val key: TomlKey get() = children.first() as TomlKey
  val value: TomlValue? get() = children.getOrNull(1) as? TomlValue
}

abstract class TomlValue(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

/** A string, number, boolean or date; its text is the raw TOML text. */
class TomlLiteral(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlValue(parent, startOffset, endOffset)

class TomlArray(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlValue(parent, startOffset, endOffset) {
  val elements: List<TomlValue> get() = children.filterIsInstance<TomlValue>()
}

/** `{ k = v, ... }`: its children are its key-values. */
class TomlInlineTable(parent: PsiElement, startOffset: Int, endOffset: Int) : TomlValue(parent, startOffset, endOffset)

private class TomlSyntaxNode(val make: (PsiElement, Int, Int) -> PsiElement, val start: Int, var end: Int, val children: MutableList<TomlSyntaxNode>) {
  fun build(parent: PsiElement) {
    val element = make(parent, start, end)
    children.forEach { it.build(element) }
  }
}

/** Tables, array tables, dotted/quoted keys, strings, numbers, booleans, dates, arrays and inline tables, comments. */
private class TomlReader(private val s: String) {
  private var i = 0

  fun read(): List<TomlSyntaxNode> {
    val top = mutableListOf<TomlSyntaxNode>()
    var table: TomlSyntaxNode? = null
    while (true) {
      skipBlank()
      if (i >= s.length) return top
      val start = i
      try {
        if (s[i] == '[') {
          val array = s.startsWith("[[", i)
          i += if (array) 2 else 1
          skipSpaces()
          val key = key()
          skipSpaces()
          expect(if (array) "]]" else "]")
          val header = TomlSyntaxNode(::TomlTableHeader, start, i, mutableListOf(key))
          table = TomlSyntaxNode(if (array) ::TomlArrayTable else ::TomlTable, start, i, mutableListOf(header)).also { top += it }
        }
        else {
          val keyValue = keyValue()
          table?.let { it.children += keyValue; it.end = keyValue.end } ?: top.add(keyValue)
        }
      }
      catch (_: IllegalStateException) {
        // Unreadable statement: skipped up to the end of its line.
        i = s.indexOf('\n', maxOf(start, minOf(i, s.length - 1))).let { if (it < 0) s.length else it }
      }
    }
  }

  private fun keyValue(): TomlSyntaxNode {
    val start = i
    val key = key()
    skipSpaces()
    expect("=")
    skipSpaces()
    val value = value()
    return TomlSyntaxNode(::TomlKeyValue, start, value.end, mutableListOf(key, value))
  }

  private fun key(): TomlSyntaxNode {
    val start = i
    var end = start
    while (true) {
      when {
        peek() == '"' || peek() == '\'' -> string()
        else -> {
          val from = i
          while (i < s.length && (s[i].isLetterOrDigit() || s[i] == '_' || s[i] == '-')) i++
          check(i > from) { "key expected at $i" }
        }
      }
      end = i
      skipSpaces()
      if (peek() != '.') break
      i++
      skipSpaces()
    }
    i = end
    return TomlSyntaxNode(::TomlKey, start, end, mutableListOf())
  }

  private fun value(): TomlSyntaxNode {
    val start = i
    when (peek()) {
      '"', '\'' -> string()
      '[' -> {
        i++
        val elements = mutableListOf<TomlSyntaxNode>()
        while (true) {
          skipBlank()
          if (peek() == ']') break
          elements += value()
          skipBlank()
          if (peek() == ',') i++ else check(peek() == ']') { "',' or ']' expected at $i" }
        }
        i++
        return TomlSyntaxNode(::TomlArray, start, i, elements)
      }
      '{' -> {
        i++
        val entries = mutableListOf<TomlSyntaxNode>()
        while (true) {
          skipBlank()
          if (peek() == '}') break
          entries += keyValue()
          skipBlank()
          if (peek() == ',') i++ else check(peek() == '}') { "',' or '}' expected at $i" }
        }
        i++
        return TomlSyntaxNode(::TomlInlineTable, start, i, entries)
      }
      else -> {
        while (i < s.length && s[i] !in ",]}#\r\n") i++
        while (i > start && s[i - 1].isWhitespace()) i--
        check(i > start) { "value expected at $i" }
      }
    }
    return TomlSyntaxNode(::TomlLiteral, start, i, mutableListOf())
  }

  private fun string() {
    val quote = s[i]
    val delimiter = if (s.startsWith("$quote$quote$quote", i)) "$quote$quote$quote" else "$quote"
    i += delimiter.length
    while (i < s.length && !s.startsWith(delimiter, i)) {
      check(delimiter.length == 3 || s[i] != '\n') { "unterminated string at $i" }
      i += if (quote == '"' && s[i] == '\\') 2 else 1
    }
    check(i < s.length) { "unterminated string" }
    i += delimiter.length
    // A multi-line string may end with up to two more quotes.
    if (delimiter.length == 3) repeat(2) { if (peek() == quote) i++ }
  }

  private fun peek(): Char? = s.getOrNull(i)

  private fun expect(token: String) {
    check(s.startsWith(token, i)) { "'$token' expected at $i" }
    i += token.length
  }

  private fun skipSpaces() {
    while (i < s.length && (s[i] == ' ' || s[i] == '\t')) i++
  }

  /** Whitespace, line breaks and comments. */
  private fun skipBlank() {
    while (i < s.length) {
      when {
        s[i].isWhitespace() -> i++
        s[i] == '#' -> while (i < s.length && s[i] != '\n') i++
        else -> return
      }
    }
  }
}
