// Stand-in for the host platform: statistics event fields.
package com.intellij.internal.statistic.eventLog.events

open class EventField<T>(val name: String) {
  /** The value as the log keeps it. */
  open fun recorded(value: T): Any? = value
}

object EventFields {
  @JvmField
  val Count = EventField<Int>("count")

  @JvmField
  val DurationMs = EventField<Long>("duration_ms")

  /** Values outside the range are capped to it. */
  @JvmStatic
  fun LimitedInt(name: String, range: IntRange) = object : EventField<Int>(name) {
    override fun recorded(value: Int): Any = value.coerceIn(range)
  }

  /** Values that are not allowed are kept as "rejected". */
  @JvmStatic
  fun String(name: String, allowedValues: List<String>) = object : EventField<String>(name) {
    override fun recorded(value: String): Any = if (value in allowedValues) value else "rejected"
  }

  @JvmStatic
  fun Class(name: String) = EventField<Class<*>>(name)
}
