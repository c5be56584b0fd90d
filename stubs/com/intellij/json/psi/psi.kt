// Stand-in for the host platform: JSON PSI, parsed with Jackson's streaming parser and its character offsets.
package com.intellij.json.psi

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.core.io.JsonStringEncoder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileBase

/** Its child is the top-level value; text that does not parse gives none. */
class JsonFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  val topLevelValue: JsonValue? get() = children.firstOrNull() as? JsonValue

  init {
    runCatching { JsonFactory().createParser(text).use { parser -> parser.nextToken()?.let { parser.node(text) } } }
      .getOrNull()?.build(this)
  }
}

abstract class JsonValue(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset)

class JsonObject(parent: PsiElement, startOffset: Int, endOffset: Int) : JsonValue(parent, startOffset, endOffset) {
  val propertyList: List<JsonProperty> get() = children.filterIsInstance<JsonProperty>()
  fun findProperty(name: String): JsonProperty? = propertyList.firstOrNull { it.name == name }
}

class JsonArray(parent: PsiElement, startOffset: Int, endOffset: Int) : JsonValue(parent, startOffset, endOffset)

/** A number, boolean or null. */
open class JsonLiteral(parent: PsiElement, startOffset: Int, endOffset: Int) : JsonValue(parent, startOffset, endOffset)

class JsonStringLiteral(parent: PsiElement, startOffset: Int, endOffset: Int, val value: String) : JsonLiteral(parent, startOffset, endOffset)

/** Children: the name (a string literal) and the value. */
class JsonProperty(parent: PsiElement, startOffset: Int, endOffset: Int) : PsiElementBase(parent, startOffset, endOffset), PsiNamedElement {
  val nameElement: JsonStringLiteral get() = children.first() as JsonStringLiteral
  override val name: String get() = nameElement.value
  val value: JsonValue? get() = children.getOrNull(1) as? JsonValue
}

class JsonElementGenerator(private val project: Project) {
  fun createStringLiteral(unquotedValue: String): JsonStringLiteral {
    val quoted = "\"" + String(JsonStringEncoder.getInstance().quoteAsString(unquotedValue)) + "\""
    return JsonFile(project, null, quoted).topLevelValue as JsonStringLiteral
  }
}

private class JsonSyntaxNode(val make: (PsiElement, Int, Int) -> PsiElement, val start: Int, val end: Int, val children: List<JsonSyntaxNode> = emptyList()) {
  fun build(parent: PsiElement) {
    val element = make(parent, start, end)
    children.forEach { it.build(element) }
  }
}

private fun JsonParser.offset() = currentTokenLocation().charOffset.toInt()

/** The value at the parser's current token; ranges start at the token locations' character offsets. */
private fun JsonParser.node(text: String): JsonSyntaxNode {
  val start = offset()
  return when (currentToken()) {
    JsonToken.START_OBJECT -> buildList {
      while (nextToken() == JsonToken.FIELD_NAME) {
        val name = stringNode(text, offset(), currentName())
        nextToken()
        val value = node(text)
        add(JsonSyntaxNode(::JsonProperty, name.start, value.end, listOf(name, value)))
      }
    }.let { JsonSyntaxNode(::JsonObject, start, offset() + 1, it) }
    JsonToken.START_ARRAY -> buildList { while (nextToken() != JsonToken.END_ARRAY) add(node(text)) }
      .let { JsonSyntaxNode(::JsonArray, start, offset() + 1, it) }
    JsonToken.VALUE_STRING -> stringNode(text, start, getText())
    else -> JsonSyntaxNode(::JsonLiteral, start, start + getText().length)
  }
}

/** A string from its opening quote to its closing one. */
private fun stringNode(text: String, start: Int, value: String): JsonSyntaxNode {
  var end = start + 1
  while (text[end] != '"') end += if (text[end] == '\\') 2 else 1
  return JsonSyntaxNode({ parent, s, e -> JsonStringLiteral(parent, s, e, value) }, start, end + 1)
}
