/*
 * Declares the package checker's usage-statistics event group, and code elsewhere logs these
 * events through the public fields. Each field is registered once on the shared group when the
 * object initializes, and getGroup hands that same group to the statistics framework.
 */
package com.intellij.packageChecker.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object PackageCheckerUsageStat : CounterUsagesCollector() {
  /**
   * The group id and its version number 10 identify this event schema to the event log.
   */
  private val GROUP = EventLogGroup("vulnerability.package.checker", 10)

  val runGlobalInspection = GROUP.registerEvent("runGlobal")
  val globalInspectionResult = GROUP.registerEvent("globalResult", EventFields.Count)

  val localInspectionResult = GROUP.registerEvent("localResult", EventFields.Count)
  /**
   * Transitive counts use a LimitedInt over 0..500, whereas the direct-result events use the
   * standard Count field.
   */
  val localInspectionTransitiveResult = GROUP.registerEvent("localTransitiveResult", EventFields.LimitedInt("count", 0..500))
  val localInspectionResultMalicious = GROUP.registerEvent("localResultMalicious", EventFields.Count)
  val localInspectionResultTransitiveMalicious = GROUP.registerEvent("localResultTransitiveMalicious", EventFields.LimitedInt("count", 0..500))
  val localPathInspectionResult = GROUP.registerEvent("localPathResult", EventFields.Count)

  val fixLocal = GROUP.registerEvent("fixLocal")

  val navigateInfo = GROUP.registerEvent("navigateInfo")
  val problemTabSelected = GROUP.registerEvent("problemTabSelected")

  /**
   * Only the four listed ignore reasons are accepted as values of the ignoreReason field.
   */
  val dependencyIsIgnored = GROUP.registerEvent(
    "dependencyIsIgnored",
    EventFields.String("ignoreReason", listOf("NOT_EXPLOITABLE", "IN_PROGRESS", "FIXED_IN_BRANCH", "OTHER"))
  )

  // dependency count and collection duration in ms
  val collectDeclaredDependencies = GROUP.registerEvent("collectDeclaredDependencies", EventFields.Count, EventFields.DurationMs)

  /**
   * The build model is recorded as a class field, so the event carries a class rather than a
   * free-form name.
   */
  val supportedBuildModel = GROUP.registerEvent("supportedBuildModel", EventFields.Class("buildModel"))

  /**
   * This must return the same GROUP that the events above were registered on, so that their logs
   * belong to this collector.
   */
  override fun getGroup(): EventLogGroup = GROUP
}
