// Stand-in for the host platform: TOML look-ups of the Python plug-in.
package com.intellij.python.pyproject

import com.intellij.psi.PsiElement
import org.toml.lang.psi.*

fun PsiElement?.findTomlValueByKey(key: String): TomlValue? =
  this?.children.orEmpty().filterIsInstance<TomlKeyValue>().firstOrNull { it.key.text == key }?.value
