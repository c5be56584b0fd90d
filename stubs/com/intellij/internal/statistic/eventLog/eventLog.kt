// Stand-in for the host platform: a statistics event group that keeps its events in memory.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each log call only appends the event id and recorded field values to logged; nothing reaches the
 * platform's event log or its validation.
 */
class EventLogGroup(val id: String, val version: Int) {
  val events = CopyOnWriteArrayList<String>()
  val logged = CopyOnWriteArrayList<Pair<String, List<Any?>>>()

  fun registerEvent(eventId: String) = EventId(register(eventId))

  fun <T> registerEvent(eventId: String, field: EventField<T>) = EventId1(register(eventId), field)

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>) = EventId2(register(eventId), field1, field2)

  private fun register(eventId: String): (List<Any?>) -> Unit {
    events += eventId
    return { logged += eventId to it }
  }
}

class EventId internal constructor(private val record: (List<Any?>) -> Unit) {
  fun log() = record(emptyList())
}

class EventId1<T> internal constructor(private val record: (List<Any?>) -> Unit, private val field: EventField<T>) {
  fun log(value: T) = record(listOf(field.recorded(value)))
}

class EventId2<T1, T2> internal constructor(private val record: (List<Any?>) -> Unit,
                                            private val field1: EventField<T1>, private val field2: EventField<T2>) {
  fun log(value1: T1, value2: T2) = record(listOf(field1.recorded(value1), field2.recorded(value2)))
}
