/*
 * Turns each emitted map of qualified names into a LibrariesFqnVulnerabilities holding that map
 * and the simple method names taken from its keys. The result goes to the wrapped collector, and
 * the service's vulnerableMethodsExisted flag is set when any name is found.
 */
package com.intellij.packageChecker.service

import com.intellij.packageChecker.service.VulnerableApiService.LibrariesFqnVulnerabilities

import kotlinx.coroutines.flow.FlowCollector

internal class LibrariesFqnMapCollector(
    private val collector: FlowCollector<LibrariesFqnVulnerabilities>,
    private val service: VulnerableApiService
) : FlowCollector<Map<QualifiedNameAndNavigatable, Any?>> {
    override suspend fun emit(value: Map<QualifiedNameAndNavigatable, Any?>) {
        // Method name: the part after '#' up to '(' or, without '#', the last dotted segment
        val vulnerableMethods = value.keys.mapNotNull { qualifiedNameAndNavigatable ->
            val fqn = qualifiedNameAndNavigatable.fqn

            // For example, a.B#run(int) gives run; a key ending in '#' gives an empty name, which
            // is dropped.
            if (fqn.contains("#")) {
                fqn
                    .substringAfterLast("#")
                    .substringBefore("(")
                    .takeIf { it.isNotEmpty() }
            } else {
                // For example, a.b.C.call gives call; a name with no dot is kept whole.
                fqn
                    .substringAfterLast(".")
                    .takeIf { it.isNotEmpty() }
            }
        }.toSet()

        if (vulnerableMethods.isNotEmpty()) {
            service.vulnerableMethodsExisted.set(true)
        }

        collector.emit(LibrariesFqnVulnerabilities(value, vulnerableMethods))
    }
}
