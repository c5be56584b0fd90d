/*
 * Forwards one Unit to the wrapped collector for every map received, ignoring the map's contents.
 */
package com.intellij.packageChecker.service

import kotlinx.coroutines.flow.FlowCollector

internal class UnitMapCollector(private val collector: FlowCollector<Unit>) : FlowCollector<Map<*, *>> {
    override suspend fun emit(value: Map<*, *>) {
        collector.emit(Unit)
    }
}
