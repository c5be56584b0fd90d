package com.intellij.packageChecker.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

// Emits a single Unit once the first non-null vulnerabilities value is available.
internal class FirstLibrariesFqnVulnerabilitiesSignal(
  private val librariesFqnVulnerabilitiesFlow: Flow<VulnerableApiService.LibrariesFqnVulnerabilities?>,
) : suspend (FlowCollector<Unit>) -> Unit {
  /**
   * Suspends until the flow yields a non-null value; if the flow completes without one, first()
   * throws and nothing is emitted.
   */
  override suspend fun invoke(collector: FlowCollector<Unit>) {
    // The value itself is discarded and only its arrival matters; first() stops collecting the
    // source once a non-null value has passed the filter.
    librariesFqnVulnerabilitiesFlow
      .filterNotNull()
      .first()

    // Emission happens only after the await, so collectors see Unit as a readiness signal.
    collector.emit(Unit)
  }
}
