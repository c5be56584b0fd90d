/*
 * Adapts a flow of qualified-name maps into a flow of LibrariesFqnVulnerabilities, collecting the
 * upstream flow through a new LibrariesFqnMapCollector on each collect call.
 */
package com.intellij.packageChecker.service

import com.intellij.packageChecker.service.VulnerableApiService.LibrariesFqnVulnerabilities

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LibrariesFqnMappedFlow(private val flow: Flow<Map<QualifiedNameAndNavigatable, Any?>>, private val service: VulnerableApiService)
    : Flow<LibrariesFqnVulnerabilities> {
    override suspend fun collect(collector: FlowCollector<LibrariesFqnVulnerabilities>) {
        flow.collect(LibrariesFqnMapCollector(collector, service))
    }
}
