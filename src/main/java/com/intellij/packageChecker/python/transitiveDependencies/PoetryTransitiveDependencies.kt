/*
 * Builds a one-level dependency graph for a module from its poetry.lock file. Every [[package]]
 * array table is read for a name and version, and the key names are taken from the dependencies
 * table that follows it. Entries are kept in a map keyed by lowercased package name. A second pass
 * resolves each package's dependency names against that map and returns one Dependency per locked
 * package. All PSI access runs inside read actions, and a missing or non-TOML lock file gives an
 * empty set.
 */
package com.intellij.packageChecker.python.transitiveDependencies

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.PackageType
import com.intellij.packageChecker.python.utils.poetryLockFile
import com.intellij.packageChecker.python.utils.parseTomlNameAndVersionOfPackage
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.extensions.toPsi
import org.toml.lang.psi.TomlArrayTable
import org.toml.lang.psi.TomlFile
import org.toml.lang.psi.TomlKeyValue
import org.toml.lang.psi.TomlTable

object PoetryTransitiveDependencies : PythonTransitiveDependencies() {
    /**
     * Returns the table's key names with surrounding quotes stripped, so a quoted key matches a
     * bare package name. Keys are collected recursively, and a null table yields an empty set.
     */
    private fun parseTransitiveDependenciesOfPackage(packageDependencies: TomlTable?): Set<String> {
        return ReadAction.compute<Set<String>, Throwable> {
            buildSet {
                PsiTreeUtil.findChildrenOfType(packageDependencies, TomlKeyValue::class.java).forEach {
                    it.key.text?.removeSurrounding("\"")?.let { name -> add(name) }
                }
            }
        }
    }


    override fun obtainGraph(module: Module): Set<Dependency> {
        val poetryLockFile = ReadAction.compute<TomlFile?, Throwable> {
            module.poetryLockFile?.toPsi(module.project) as? TomlFile
        } ?: return emptySet()

        val packages = ReadAction.compute<Collection<TomlArrayTable>, Throwable> {
            PsiTreeUtil.findChildrenOfType(poetryLockFile, TomlArrayTable::class.java)
        }

        // All packages with dependencies found in the document {package_name -> (Dependency(name, version), transitive_deps)}
        val dependenciesWithTransitiveNames = packages.mapNotNull { packageTable ->
            val packageDependencies = ReadAction.compute<TomlTable?, Throwable> {
                // In poetry.lock a package's dependencies sit in the [package.dependencies] table
                // that follows its [[package]] header as a sibling, not inside it; null when the
                // next element is another header or table.
                (PsiTreeUtil.skipWhitespacesForward(packageTable) as? TomlTable)?.takeIf { it.header.key?.text == "package.dependencies" }
            }

            // A package table whose name or version cannot be parsed is dropped from the graph
            // entirely.
            val (name, version) = parseTomlNameAndVersionOfPackage(packageTable) ?: return@mapNotNull null
            val dependencies = parseTransitiveDependenciesOfPackage(packageDependencies)

            // The key is lowercased so that a dependency listed as "Requests" still finds the
            // package "requests". If two packages share a lowercased name, toMap keeps the later
            // one.
            name.lowercase() to (Dependency(Package.create(project = module.project,
                type = PackageType.pypi,
                namespace = null,
                name = name,
                version = version), setOf()) to dependencies)
        }.toMap()

        // Mapping transitive names to dependencies
        return dependenciesWithTransitiveNames.map { (name, dependencyWithTransitives) ->
            val dependencies = buildSet {
                // Names without a matching locked package, such as an optional dependency that is
                // not installed, are silently skipped.
                dependencyWithTransitives.second.forEach { transitiveDependencyName ->
                    dependenciesWithTransitiveNames[transitiveDependencyName.lowercase()]?.first?.let { add(it) }
                }
            }

            // The children are the first-pass Dependency objects, whose own child sets are empty.
            // Each returned node therefore lists only its direct dependencies.
            Dependency(dependencyWithTransitives.first.pkg, dependencies)
        }.toSet()
    }
}
