// Stand-in for the host platform: package.json look-ups of the JavaScript plug-in.
package com.intellij.lang.javascript.buildTools.npm

import com.intellij.json.psi.*
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

object PackageJsonUtil {
  fun findChildPackageJsonFile(dir: VirtualFile?): VirtualFile? = dir?.findChild("package.json")?.takeIf { !it.isDirectory }
}

object PackageJsonCommonUtil {
  private val DEPENDENCY_SECTIONS = setOf("dependencies", "devDependencies", "peerDependencies", "optionalDependencies")

  fun isPackageJsonFile(file: PsiFile?): Boolean = file is JsonFile && file.name == "package.json"

  fun asPackageJsonFile(file: PsiFile?): JsonFile? = file?.takeIf(::isPackageJsonFile) as? JsonFile

  /** The entries of the dependency sections, in file order. */
  fun getAllDependencies(jsonFile: JsonFile): List<JsonProperty> = (jsonFile.topLevelValue as? JsonObject)?.propertyList.orEmpty()
    .filter { it.name in DEPENDENCY_SECTIONS }.flatMap { (it.value as? JsonObject)?.propertyList.orEmpty() }
}
