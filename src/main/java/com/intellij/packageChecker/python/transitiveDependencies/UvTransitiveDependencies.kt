/*
 * Builds a one-level dependency graph for a module from its uv.lock file, where each [[package]]
 * table holds an inline dependencies array. Each package's name, version and dependency names are
 * read into a map keyed by lowercased name. A second pass turns the names into the matching locked
 * packages' Dependency objects. All PSI access runs inside read actions, and a missing or non-TOML
 * lock file gives an empty set.
 */
package com.intellij.packageChecker.python.transitiveDependencies

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.packageChecker.model.Dependency
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.PackageType
import com.intellij.packageChecker.python.utils.uvLockFile
import com.intellij.packageChecker.python.utils.parseTomlNameAndVersionOfPackage
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.python.pyproject.findTomlValueByKey
import com.jetbrains.python.extensions.toPsi
import org.toml.lang.psi.TomlArray
import org.toml.lang.psi.TomlArrayTable
import org.toml.lang.psi.TomlFile
import org.toml.lang.psi.TomlKeyValue

object UvTransitiveDependencies : PythonTransitiveDependencies() {

    /**
     * Returns the name value of each array entry with its quotes stripped. An entry is used only
     * when it has exactly one key-value child: { name = "idna" } is kept, but an entry carrying
     * both a name and another key yields nothing.
     */
    private fun parseTransitiveDependenciesOfPackage(packageDependencies: TomlArray): Set<String> {
        return runReadAction {
            packageDependencies.elements.mapNotNull { dependency ->
                val keyValues = PsiTreeUtil.getChildrenOfTypeAsList(dependency, TomlKeyValue::class.java)
                if (keyValues.size != 1) {
                    return@mapNotNull null
                }
                dependency.findTomlValueByKey("name")?.text?.removeSurrounding("\"")
            }.toSet()
        }
    }


    override fun obtainGraph(module: Module): Set<Dependency> {
        val uvLockFile = ReadAction.compute<TomlFile?, Throwable> {
            module.uvLockFile?.toPsi(module.project) as? TomlFile
        } ?: return emptySet()

        val packages = ReadAction.compute<Collection<TomlArrayTable>, Throwable> {
            PsiTreeUtil.findChildrenOfType(uvLockFile, TomlArrayTable::class.java)
        }

        // All packages with dependencies found in the document {package_name -> (Dependency(name, version), transitive_deps)}
        val dependenciesWithTransitiveNames = packages.mapNotNull { packageTable ->
            val packageDependencies = ReadAction.compute<TomlArray?, Throwable> {
                // A missing dependencies key, or one whose value is not an array, gives null,
                // which becomes an empty set below.
                packageTable.findTomlValueByKey("dependencies") as? TomlArray
            }

            // A package table whose name or version cannot be parsed is left out of the graph.
            val (name, version) = parseTomlNameAndVersionOfPackage(packageTable) ?: return@mapNotNull null
            val dependencies = packageDependencies?.let { parseTransitiveDependenciesOfPackage(it) } ?: setOf()

            // Keys are lowercased so that dependency names match regardless of case. On a
            // duplicate lowercased name, the later package wins.
            name.lowercase() to (Dependency(Package.create(project = module.project,
                type = PackageType.pypi,
                namespace = null,
                name = name,
                version = version), setOf()) to dependencies)
        }.toMap()

        // Mapping transitive names to dependencies
        return dependenciesWithTransitiveNames.map { (name, dependencyWithTransitives) ->
            val dependencies = buildSet {
                // Dependency names that match no locked package are dropped.
                dependencyWithTransitives.second.forEach { transitiveDependencyName ->
                    dependenciesWithTransitiveNames[transitiveDependencyName.lowercase()]?.first?.let { add(it) }
                }
            }

            // The children are the first-pass Dependency objects with empty child sets, so each
            // node carries only its direct dependencies.
            Dependency(dependencyWithTransitives.first.pkg, dependencies)
        }.toSet()
    }
}
