/*
 * Exposes the package checker's tunable settings as properties backed by the IntelliJ registry.
 * Each getter queries the registry on every access and caches nothing, so a changed registry value
 * is seen on the next read. Integer settings are turned into time units here, so callers get a
 * Duration or milliseconds rather than raw counts.
 */
package com.intellij.packageChecker

import com.intellij.openapi.util.registry.Registry
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object RegistryKeys {
  /**
   * The string-valued keys (database URL, vulnerable API path, remote config URL) pass no fallback
   * here, unlike the int and boolean keys.
   */
  val databaseUrl: String
    get() = Registry.stringValue("jetbrains.security.package-checker.dbUrl")

  /**
   * The registry holds whole minutes: the default 10 becomes a 10-minute Duration.
   */
  val synchronizationTimeout: Duration
    get() = Registry.intValue("jetbrains.security.package-checker.synchronizationTimeout", 10).toDuration(DurationUnit.MINUTES)

  val vulnerableApiPath: String
    get() = Registry.stringValue("jetbrains.security.package-checker.apiVulnerablePath")

  val disableRemoteConfiguration: Boolean
    get() = Registry.`is`("jetbrains.security.package-checker.disableRemoteConfiguration", false)

  val defaultRemoteConfigUrl: String
    get() = Registry.stringValue("jetbrains.security.package-checker.defaultRemoteConfigUrl")

  /**
   * The registry holds seconds, returned as milliseconds: the default 1 gives 1000.
   */
  val initialDependencyNodeUpdateInterval: Long
    get() = Registry.intValue("jetbrains.security.package-checker.initialDependencyNodeUpdateInterval", 1).toDuration(DurationUnit.SECONDS).inWholeMilliseconds

  /**
   * Same conversion as the initial interval: the default 3 seconds gives 3000 milliseconds.
   */
  val stepForDependencyNodeUpdateInterval: Long
    get() = Registry.intValue("jetbrains.security.package-checker.stepForDependencyNodeUpdateInterval", 3).toDuration(DurationUnit.SECONDS).inWholeMilliseconds

  val enablePipEnvTransitiveDependencies: Boolean
    get() = Registry.`is`("jetbrains.security.package-checker.enablePipEnvTransitiveDependencies", true)

  val enableVenvTransitiveDependencies: Boolean
    get() = Registry.`is`("jetbrains.security.package-checker.enableVenvTransitiveDependencies", true)

  val enablePoetryTransitiveDependencies: Boolean
    get() = Registry.`is`("jetbrains.security.package-checker.enablePoetryTransitiveDependencies", true)

  val enableUvTransitiveDependencies: Boolean
    get() = Registry.`is`("jetbrains.security.package-checker.enableUvTransitiveDependencies", true)

  /**
   * A plain integer with no unit conversion; it defaults to 10.
   */
  val depthLimitOfTransitiveDependencies: Int
    get() = Registry.intValue("jetbrains.security.package-checker.depthLimitOfTransitiveDependencies", 10)

  /**
   * The npm transitive switch defaults to false, while the pipenv, venv, Poetry and uv switches
   * above default to true.
   */
  val enableNpmTransitiveDependencies: Boolean
    get() = Registry.`is`("jetbrains.security.package-checker.enableNpmTransitiveDependencies", false)

  val enableRuntimeGradleDependencies: Boolean
    get() = Registry.`is`("jetbrains.security.package-checker.enableRuntimeGradleDependencies", true)

  val enableProjectToProjectGradleDependencies: Boolean
    get() = Registry.`is`("jetbrains.security.package-checker.enableProjectToProjectGradleDependencies", true)
}
