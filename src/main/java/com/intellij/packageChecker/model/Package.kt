/*
 * Holds the package model: a package's identity, its coordinate string and its database search
 * key, along with the module and dependency tree types built by the dependency models. Package is
 * compared field by field, so the type, namespace, name and version must all match.
 */
package com.intellij.packageChecker.model

import com.intellij.openapi.project.Project
import java.security.MessageDigest

@Suppress("EnumEntryName")
enum class PackageType { go, pypi, npm }

data class Package(val type: PackageType, val namespace: String?, val name: String, val version: String) {
  // what the database is asked with: the SHA-256 of "<type>:<coordinates>" as lowercase hex
  val searchKey: String
    get() = MessageDigest.getInstance("SHA-256").digest("$type:${simplifiedCoordinates()}".toByteArray())
      .joinToString("") { "%02x".format(it) }

  companion object {
    /**
     * The project argument is not used; the package is built from the other four values.
     */
    fun create(project: Project, type: PackageType, namespace: String?, name: String, version: String): Package =
      Package(type, namespace, name, version)
  }
}

/**
 * A null namespace is left out: (null, "a", "1") gives "a:1", while ("g", "a", "1") gives "g:a:1".
 */
fun Package.simplifiedCoordinates(): String = listOfNotNull(namespace, name, version).joinToString(":")

/**
 * A package together with the dependencies it brings in, nested to any depth.
 */
data class Dependency(val pkg: Package, val dependencies: Set<Dependency>)

// a module's declared dependencies, each with the transitive packages it brings in
data class ModuleModel(val id: String, val name: String, val dependencies: Set<Dependency>) {
  // Lists each dependency's direct children before its own package, without removing duplicates.
  // For example, r with children x and y, and s with child x, give [x, y, r, x, s].
  val packages: List<Package> get() = dependencies.flatMap { it.dependencies.map { d -> d.pkg } + it.pkg }
}

data class ResolvedExternalId(val coordinates: String)

data class LibraryDependency<T>(val id: T)

data class ProjectSnapshot(val modules: List<com.intellij.openapi.module.Module>)

enum class ApplicationMode { Ide, IdeHeadlessService }
