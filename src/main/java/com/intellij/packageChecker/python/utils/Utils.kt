/*
 * Finds Python dependency files in a module's base directory. It maps an installed package to its
 * directories under the SDK's site-packages and turns requirements and TOML lock tables into pypi
 * Package objects. Directory lookup reads each dist-info folder's top_level.txt inside a read
 * action and otherwise falls back to a folder named after the package. Lock parsing collects the
 * file's top-level package array tables and reads their name and version keys.
 */
package com.intellij.packageChecker.python.utils

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDirectory
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.PackageType
import com.intellij.psi.PsiElement
import com.jetbrains.python.ast.findChildrenByClass
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.requirement.PyRequirementRelation
import com.jetbrains.python.poetry.POETRY_LOCK
import com.jetbrains.python.sdk.baseDir
import com.jetbrains.python.uv.UV_LOCK
import kotlin.io.NoSuchFileException
import org.toml.lang.psi.TomlArrayTable
import org.toml.lang.psi.TomlFile
import org.toml.lang.psi.TomlKeyValue

internal const val REQUIREMENTS_TXT: String = "requirements.txt"

/**
 * Each property gives null when the module has no base directory or the file is missing.
 */
internal val Module.poetryLockFile: VirtualFile? get() = baseDir?.findChild(POETRY_LOCK)
internal val Module.pipFile: VirtualFile? get() = baseDir?.findChild("Pipfile")
internal val Module.pyProjectToml: VirtualFile? get() = baseDir?.findChild("pyproject.toml")
internal val Module.uvLockFile: VirtualFile? get() = baseDir?.findChild(UV_LOCK)


/**
 * Keeps only CLASSES roots named exactly site-packages, and an SDK that can't be resolved gives an
 * empty list.
 */
internal fun sourceRootDirectories(module: Module): List<VirtualFile> =
    SdkUtils
      .getSdk(module)
      ?.rootProvider
      ?.getFiles(OrderRootType.CLASSES)
      ?.filter { it.name == "site-packages" }
    ?: emptyList()

internal fun sourceDirectories(sourceDirectories: List<VirtualFile>, pkg: Package): List<VirtualFile> {
  if (sourceDirectories.isEmpty()) return emptyList()
  return ReadAction.compute<List<VirtualFile>, RuntimeException> {

    return@compute sourceDirectories
      .mapNotNull { sourceDirectory ->

        val possibleFolderName = pkg.name.replace("-", "_") + "-" + pkg.version + ".dist-info"
        val metadataDirectory = sourceDirectory.findDirectory(possibleFolderName)
        if (metadataDirectory != null) {
          val topLevelFile = metadataDirectory.findChild("top_level.txt")
          if (topLevelFile != null && topLevelFile.exists()) {
            // If the file vanishes after the exists check, this yields null and the lookup falls
            // through to the package-name folder.
            val directoryNames = try {
              topLevelFile.inputStream.bufferedReader().useLines { lines ->
                lines.filterNot { it.isBlank() }.toList()
              }
            }
            catch (_: NoSuchFileException) {
              null
            }
            if (directoryNames != null) {
              // Listed names without a matching directory are dropped, so this can return an empty
              // list instead of using the fallback.
              return@mapNotNull directoryNames.mapNotNull { directoryName ->
                sourceDirectory.findDirectory(directoryName)
              }
            }
          }
        }
        // The fallback uses the raw package name with hyphens kept, and no match adds nothing for
        // this root.
        return@mapNotNull sourceDirectory.findDirectory(pkg.name)?.let { listOf(it) }
      }.flatten()
  }
}

internal fun PyRequirement.declaredVersion(): String {
  // Only a single == spec gives a real version. More than one spec (for example >=1.0,<2), no
  // spec, or any other relation gives the placeholder 0.0.0-ANY.
  if (versionSpecs.size > 1) return "0.0.0-ANY"

  val versionSpec = versionSpecs.firstOrNull() ?: return "0.0.0-ANY"

  return when (versionSpec.relation) {
    PyRequirementRelation.EQ -> versionSpec.version
    else -> "0.0.0-ANY"
  }
}

internal fun PyRequirement.toPackage(project: Project): Package {
  return Package.create(project, PackageType.pypi, null, name, declaredVersion())
}

internal fun parseTomlNameAndVersionOfPackage(packageTable: TomlArrayTable): Pair<String, String>? {
  return ReadAction.compute<Pair<String, String>?, RuntimeException> {
    // A table whose PSI is no longer valid yields null rather than being read.
    if (!packageTable.isValid) return@compute null

    var name: String? = null
    var version: String? = null
    findChildrenByClass(packageTable, TomlKeyValue::class.java).forEach { entry ->
      val key = entry.key.text
      if (key == "name" || key == "version") {
        // Quotes are stripped from the raw TOML text, so "1.2.3" becomes 1.2.3. If a key repeats,
        // the later value wins.
        val value = entry.value?.text?.replace("\"", "")
        if (key == "name") {
          name = value
        }
        else {
          version = value
        }
      }
    }
    if (name != null && version != null) {
      name to version
    }
    else {
      null
    }
  }
}

internal fun parseLockFilePackages(project: Project, lockFile: TomlFile): List<Package> {
  // Only direct children of the file are read, so only top-level package array tables are
  // considered.
  return ReadAction.compute<Array<PsiElement>, RuntimeException> { lockFile.children }
    .filterIsInstance<TomlArrayTable>()
    .filter { it.header.key?.text == "package" }
    .mapNotNull {
      // Tables lacking a name or version give null and are skipped.
      val nameAndVersion = parseTomlNameAndVersionOfPackage(it)
      nameAndVersion?.let { (name, version) -> Package.create(project, PackageType.pypi, null, name, version) }
    }
}
