/*
 * Restarts code analysis for the module's project when vulnerable method names arrive while the
 * service flags that highlighting needs a restart.
 */
package com.intellij.packageChecker.service

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.packageChecker.service.VulnerableApiService.LibrariesFqnVulnerabilities

import kotlinx.coroutines.flow.FlowCollector

internal class HighlightingRestartCollector(private val service: VulnerableApiService) : FlowCollector<LibrariesFqnVulnerabilities> {
    override suspend fun emit(value: LibrariesFqnVulnerabilities) {
        if (service.highlightingRestartRequired && value.vulnerableMethods.isNotEmpty()) {
            // Cleared first, so later emissions skip the restart until the flag is set again; an
            // empty method set leaves the flag as it was.
            service.highlightingRestartRequired = false

            val msg = "VulnerableApiService. Restarting highlighting because libraries' FQN vulnerabilities became available after the inspection ran with incomplete data"
            service.logger.debug(msg)

            DaemonCodeAnalyzer.getInstance(service.module.project).restart(msg)
        }
    }
}
