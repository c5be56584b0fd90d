// Stand-in for the host platform: statistics event fields.
package com.intellij.internal.statistic.eventLog.events

open class EventField<T>(val name: String) {
  open fun recorded(value: T): Any? = value
}

object EventFields {
  val Count = EventField<Int>("count")

  val DurationMs = EventField<Long>("duration_ms")

  fun LimitedInt(name: String, range: IntRange) = object : EventField<Int>(name) {
    override fun recorded(value: Int): Any = value.coerceIn(range)
  }

  fun String(name: String, allowedValues: List<String>) = object : EventField<String>(name) {
    override fun recorded(value: String): Any = if (value in allowedValues) value else "rejected"
  }

  /**
   * Keeps the Class object itself; the platform records its name instead.
   */
  fun Class(name: String) = EventField<Class<*>>(name)
}
