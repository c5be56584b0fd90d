// Stand-in for the host platform: TOML PSI, built from jackson-dataformat-toml's tree of the file (no text offsets).
package org.toml.lang.psi

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.dataformat.toml.TomlMapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.impl.*

/** Tables are siblings after the top-level key-values; a table's sub-tables follow it, tables in those are inline. */
class TomlFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  init {
    // Unparseable text gives an empty file here; the platform's parser keeps a tree with error
    // elements.
    runCatching { TomlMapper().readTree(text) }.getOrNull()?.properties()?.forEach { (name, value) ->
      when {
        value.isObject -> table(name, value, ::TomlTable)
        value.isArray && !value.isEmpty && value.all { it.isObject } -> value.forEach { table(name, it, ::TomlArrayTable) }
        else -> keyValue(this, name, value)
      }
    }
  }

  private fun table(name: String, node: JsonNode, make: (PsiElement) -> TomlHeaderOwner, nested: Boolean = false) {
    val table = make(this).also { TomlKey(TomlTableHeader(it), name) }
    // Tables deeper than [a.b] become inline-table values here, and dotted keys become tables,
    // unlike the platform, which mirrors the source headers.
    node.properties().forEach { (key, value) -> if (value.isObject && !nested) table("$name.$key", value, ::TomlTable, true) else keyValue(table, key, value) }
  }
}

private fun keyValue(parent: PsiElement, key: String, node: JsonNode) = TomlKeyValue(parent).also { TomlKey(it, key); value(it, node) }

private fun value(parent: PsiElement, node: JsonNode): TomlValue = when {
  node.isArray -> TomlArray(parent).also { array -> node.forEach { value(array, it) } }
  node.isObject -> TomlInlineTable(parent).also { table -> node.properties().forEach { (key, value) -> keyValue(table, key, value) } }
  else -> TomlLiteral(parent, node.toString())
}

class TomlKey(parent: PsiElement, override val text: String) : PsiElementBase(parent)

class TomlTableHeader(parent: PsiElement) : PsiElementBase(parent) {
  val key get() = children.firstOrNull() as? TomlKey
}

abstract class TomlHeaderOwner(parent: PsiElement) : PsiElementBase(parent) {
  val header get() = children.first() as TomlTableHeader
}

class TomlTable(parent: PsiElement) : TomlHeaderOwner(parent)

class TomlArrayTable(parent: PsiElement) : TomlHeaderOwner(parent)

class TomlKeyValue(parent: PsiElement) : PsiElementBase(parent) {
  val key get() = children.first() as TomlKey
  val value get() = children.getOrNull(1) as? TomlValue
}

abstract class TomlValue(parent: PsiElement) : PsiElementBase(parent)

class TomlLiteral(parent: PsiElement, override val text: String) : TomlValue(parent) // a string in double quotes

class TomlArray(parent: PsiElement) : TomlValue(parent) {
  val elements get() = children.filterIsInstance<TomlValue>()
}

class TomlInlineTable(parent: PsiElement) : TomlValue(parent)
