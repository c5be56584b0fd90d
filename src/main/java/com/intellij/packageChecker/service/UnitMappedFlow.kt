/*
 * Turns a flow of maps into a flow of Unit signals, one per upstream map.
 */
package com.intellij.packageChecker.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UnitMappedFlow(private val flow: Flow<Map<*, *>>) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(UnitMapCollector(collector))
    }
}
