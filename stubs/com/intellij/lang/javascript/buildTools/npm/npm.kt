// Stand-in for the host platform: package.json look-ups of the JavaScript plug-in.
package com.intellij.lang.javascript.buildTools.npm

import com.intellij.json.psi.*
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

object PackageJsonUtil {
  fun findChildPackageJsonFile(dir: VirtualFile?) = dir?.findChild("package.json")?.takeIf { !it.isDirectory }
}

object PackageJsonCommonUtil {
  private val DEPENDENCY_SECTIONS = setOf("dependencies", "devDependencies", "peerDependencies", "optionalDependencies")

  fun isPackageJsonFile(file: PsiFile?) = file is JsonFile && file.name == "package.json"

  fun asPackageJsonFile(file: PsiFile?) = file?.takeIf(::isPackageJsonFile) as? JsonFile

  fun getAllDependencies(jsonFile: JsonFile) = (jsonFile.topLevelValue as? JsonObject)?.propertyList.orEmpty()
    .filter { it.name in DEPENDENCY_SECTIONS }.flatMap { (it.value as? JsonObject)?.propertyList.orEmpty() }
}
