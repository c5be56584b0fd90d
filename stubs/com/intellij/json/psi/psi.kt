// Stand-in for the host platform: JSON PSI, parsed with Jackson's streaming parser and its character offsets.
package com.intellij.json.psi

import com.fasterxml.jackson.core.*
import com.fasterxml.jackson.core.JsonToken.*
import com.fasterxml.jackson.core.io.JsonStringEncoder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.*
import com.intellij.psi.impl.*

class JsonFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  val topLevelValue get() = children.firstOrNull() as? JsonValue

  // Text that Jackson cannot parse leaves the file with no children, while the platform's parser
  // still builds partial PSI with error elements.
  init { runCatching { JsonFactory().createParser(text).use { it.nextToken()?.let { _ -> it.node(text) } } }.getOrNull()?.build(this) }
}

abstract class JsonValue(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class JsonObject(parent: PsiElement, startOffset: Int, endOffset: Int) : JsonValue(parent, startOffset, endOffset) {
  val propertyList get() = children.filterIsInstance<JsonProperty>()
}

class JsonArray(parent: PsiElement, startOffset: Int, endOffset: Int) : JsonValue(parent, startOffset, endOffset)

/**
 * Numbers, booleans and null all become a plain JsonLiteral here; the platform has a separate type
 * for each.
 */
open class JsonLiteral(parent: PsiElement, startOffset: Int, endOffset: Int) : JsonValue(parent, startOffset, endOffset)

class JsonStringLiteral(parent: PsiElement, startOffset: Int, endOffset: Int, val value: String) : JsonLiteral(parent, startOffset, endOffset)

class JsonProperty(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset), PsiNamedElement {
  override val name get() = (children.first() as JsonStringLiteral).value
  val value get() = children.getOrNull(1) as? JsonValue
}

class JsonElementGenerator(private val project: Project) {
  fun createStringLiteral(unquotedValue: String) =
    JsonFile(project, null, "\"${String(JsonStringEncoder.getInstance().quoteAsString(unquotedValue))}\"").topLevelValue as JsonStringLiteral
}

private class JsonSyntaxNode(val make: (PsiElement, Int, Int) -> PsiElement, val start: Int, val end: Int, val children: List<JsonSyntaxNode> = listOf()) {
  fun build(parent: PsiElement): Unit = make(parent, start, end).let { element -> children.forEach { it.build(element) } }
}

private fun JsonParser.offset() = currentTokenLocation().charOffset.toInt()

private fun JsonParser.node(text: String): JsonSyntaxNode {
  val start = offset()
  return when (currentToken()) {
    START_OBJECT -> buildList {
      while (nextToken() == FIELD_NAME) {
        val name = node(text).also { nextToken() }
        val value = node(text)
        add(JsonSyntaxNode(::JsonProperty, name.start, value.end, listOf(name, value)))
      }
    }.let { JsonSyntaxNode(::JsonObject, start, offset() + 1, it) }
    START_ARRAY -> buildList { while (nextToken() != END_ARRAY) add(node(text)) }.let { JsonSyntaxNode(::JsonArray, start, offset() + 1, it) }
    VALUE_STRING, FIELD_NAME -> {
      val value = getText()
      var end = start + 1
      while (text[end] != '"') end += if (text[end] == '\\') 2 else 1
      JsonSyntaxNode({ parent, s, e -> JsonStringLiteral(parent, s, e, value) }, start, end + 1)
    }
    else -> JsonSyntaxNode(::JsonLiteral, start, start + getText().length)
  }
}
