/*
 * End-to-end tests of the package check against the example vulnerability database and against
 * local JDK HttpServer instances that fail, stall or echo. They cover which packages the check
 * queries and marks, how many attempts a failing server gets, what the build-file inspection
 * reports and offers as fixes, how lock-file transitive dependencies are toggled by system
 * properties, the timeout of the headless wait, false-positive reports, the HTTP client's headers
 * and the registration of the statistics group. The jetbrains.security.package-checker.*
 * properties are process-wide and are cleared only at the end of each test.
 */
package com.intellij.packageChecker

import com.intellij.packageChecker.fus.PackageCheckerUsageStat
import com.intellij.packageChecker.go.GoProjectDependenciesModel
import com.intellij.packageChecker.inspection.fix.*
import com.intellij.packageChecker.model.*
import com.intellij.packageChecker.service.*
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.http.HttpResponse
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.*
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CheckTest {
  /** A server answering every request with the status after the delay; counts the requests. */
  private fun failingServer(status: Int, delayMs: Long = 0, requests: AtomicInteger = AtomicInteger()) =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      // Port 0 lets the system pick a free port, read back through address.port; the handler
      // sleeps before counting, and a length of -1 sends headers with no body.
      createContext("/") { Thread.sleep(delayMs); requests.incrementAndGet(); it.sendResponseHeaders(status, -1); it.close() }
      start()
    }

  @Test
  fun `the check asks the database for every declared and transitive package`() {
    // checked() blocks until the headless check completes, so the statuses below come from the
    // database rather than an unanswered state.
    val project = openProject("requirements.txt" to REQUIREMENTS, "package.json" to PACKAGE_JSON, "go.mod" to GO_MOD,
                              "poetry.lock" to POETRY_LOCK).checked()
    val checker = PackageChecker.getInstance(project)
    // idna 2.7 is declared only in poetry.lock, so this shows transitive packages are queried too.
    assertEquals("VULNERABLE", checker.getStatus(pypi("idna", "2.7"))?.status)
    // maliciousPackages holds exactly these two, in this order, formatted as type:name:version.
    assertEquals(listOf("pypi:evil-pkg:1.0.0", "npm:event-stream:3.3.6"), checker.maliciousPackages.map { "${it.type}:${it.name}:${it.version}" })
  }

  @Test
  fun `a failing server is tried attemptsToCheck times and the check still completes`() {
    val requests = AtomicInteger()
    val failing = failingServer(500, requests = requests)
    // checked() returning shows the check completed even though every request failed.
    val project = openProject("requirements.txt" to REQUIREMENTS, dbUrl = "http://127.0.0.1:${failing.address.port}").checked()
    // One request per attempt, so three requests mean three attempts.
    assertEquals(3, requests.get())
    // With no answer the status stays null instead of falling back to any default.
    assertEquals(null, PackageChecker.getInstance(project).getStatus(pypi("requests", "2.19.0")))
    failing.stop(0)
  }

  @Test
  fun `the build-file inspection reports vulnerable and malicious declarations with their fixes`() {
    val project = openProject("requirements.txt" to REQUIREMENTS, "package.json" to PACKAGE_JSON, "go.mod" to GO_MOD)
    // Fixture.inspect runs the inspection not on the fly by default.
    val problems = listOf("requirements.txt", "package.json", "go.mod").flatMap { project.inspect(project.file(it)) }
    // lodash appears twice because package.json declares it in both dependencies and
    // devDependencies; left-pad, urllib3, flask and golang.org/x/text give no problem.
    assertEquals(listOf("requests==2.19.0", "evil-pkg==1.0.0", "\"lodash\": \"4.17.20\"", "\"lodash\": \"4.17.20\"",
                        "\"event-stream\": \"3.3.6\"", "github.com/gin-gonic/gin v1.6.0"), problems.map { it.psiElement.text })
    // The change-version fix comes first, then the ignore fix.
    assertEquals(listOf(ChangeVersionLocalQuickFix::class, IgnoreDependencyQuickFix::class), problems[0].fixes.map { it::class })
    assertEquals("Dependency evil-pkg:1.0.0 is malicious MAL-2024-0001 [Ignore vulnerabilities of this dependency]", problems[1].toString())
    // logged holds pairs of event id and data list; the Go event carries the model class itself.
    assertTrue(PackageCheckerUsageStat.getGroup().logged.containsAll(listOf("localResultMalicious" to listOf<Any?>(1),
                                                                       "supportedBuildModel" to listOf(GoProjectDependenciesModel::class.java))))
  }

  @Test
  fun `a vulnerable package that only a lock file brings in is reported on its root, within the depth limit and toggles`() {
    // uv.lock is the poetry lock with its dependency table replaced by uv's inline list, so both
    // lock files give the requests-to-idna edge.
    val project = openProject("requirements.txt" to "requests==2.19.0\n", "poetry.lock" to POETRY_LOCK,
                              "uv.lock" to POETRY_LOCK.replace("[package.dependencies]\nIdna = \">=2.5\"", "dependencies = [{ name = \"idna\" }]"))
    // Problems on requirements.txt whose description mentions idna, that is, the transitive idna
    // reported on the requests line.
    val transitive = { project.inspect(project.file("requirements.txt")).filter { it.descriptionTemplate.contains("idna") } }
    assertEquals(listOf("requests==2.19.0"), transitive().map { it.psiElement.text })
    System.setProperty("jetbrains.security.package-checker.enablePoetryTransitiveDependencies", "false")
    // With poetry off, uv.lock alone still yields the one problem.
    assertEquals(1, transitive().size)
    System.setProperty("jetbrains.security.package-checker.enableUvTransitiveDependencies", "false")
    // With both lock sources off, nothing transitive is reported.
    assertEquals(0, transitive().size)
    System.clearProperty("jetbrains.security.package-checker.enablePoetryTransitiveDependencies")
    System.setProperty("jetbrains.security.package-checker.depthLimitOfTransitiveDependencies", "0")
    // Poetry is back on here, so depth limit 0 alone suppresses the transitive report.
    assertEquals(0, transitive().size)
    listOf("enableUvTransitiveDependencies", "depthLimitOfTransitiveDependencies").forEach { System.clearProperty("jetbrains.security.package-checker.$it") }
  }

  @Test
  fun `not on the fly the inspection waits at most the registry timeout, logs it and goes on`() {
    val warnings = mutableListOf<String>()
    // Captures messages on the java.util.logging logger named "#" plus the service's class name,
    // where the timeout warning is expected.
    java.util.logging.Logger.getLogger("#" + HeadlessSynchronizationService::class.java.name).addHandler(object : Handler() {
      override fun publish(record: LogRecord) { warnings += record.message }
      override fun flush() {}
      override fun close() {}
    })
    // Answers only after 3 s while the timeout is 0, so the wait gives up before any answer.
    val slow = failingServer(500, delayMs = 3000)
    System.setProperty("jetbrains.security.package-checker.synchronizationTimeout", "0")
    val project = openProject("requirements.txt" to REQUIREMENTS, dbUrl = "http://127.0.0.1:${slow.address.port}")
    // No status exists yet, so nothing is reported; the inspection returns rather than blocking.
    assertEquals(emptyList<Any>(), project.inspect(project.file("requirements.txt")))
    assertTrue(warnings.any { it.startsWith("timeout while awaiting checkPackagesCompleted") }, warnings.toString())
    System.clearProperty("jetbrains.security.package-checker.synchronizationTimeout")
    slow.stop(0)
  }

  @Test
  fun `a false positive reaches the server, and a failing server leaves a warning`() = runBlocking {
    val pkg = pypi("requests", "2.19.0")
    VulnerabilitiesRepositoryServer(0, ResourceUrl(server.url), "/packages").reportFalsePositive(pkg, Vulnerability("CVE-1"))
    // The example server records each report; the last one carries the CVE and the package's
    // searchKey.
    assertEquals(mapOf("cve" to "CVE-1", "packageHash" to pkg.searchKey), server.reports.last())
    // No assertion follows: reaching failing.stop shows reportFalsePositive returns without
    // throwing on a 500.
    val failing = failingServer(500)
    VulnerabilitiesRepositoryServer(0, ResourceUrl("http://127.0.0.1:${failing.address.port}"), "/packages")
      .reportFalsePositive(pkg, Vulnerability("CVE-1"))
    failing.stop(0)
  }

  @Test
  fun `http calls carry the headers service's headers and give back the body`() = runBlocking {
    val agents = mutableListOf<String?>()
    // Echoes the request body, or "get" when the body is empty, and records each User-Agent
    // header.
    val echo = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/") { exchange ->
        agents += exchange.requestHeaders.getFirst("User-Agent")
        val body = exchange.requestBody.readBytes().takeIf { it.isNotEmpty() } ?: "get".toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong()); exchange.responseBody.use { it.write(body) }
      }
      start()
    }
    val client = HttpClientApi(HttpClientHeadersService.getInstance().headerParams)
    val url = "http://127.0.0.1:${echo.address.port}/"
    assertEquals("get", client.get(url, HttpResponse.BodyHandlers.ofString()).body())
    assertEquals("{}", client.post(url, java.net.http.HttpRequest.BodyPublishers.ofString("{}"), HttpResponse.BodyHandlers.ofString()).body())
    // Both calls, GET and POST, carried the User-Agent from the headers service.
    assertEquals(List(2) { HttpClientHeadersService.getInstance().headerParams["User-Agent"] }, agents)
    echo.stop(0)
  }

  @Test
  fun `the statistics group is registered with its events`() {
    // single fails unless exactly one counterUsagesCollector is declared in the plugin XML.
    val collector = com.intellij.ide.plugins.PluginXml.implementationClasses("com.intellij.statistics.counterUsagesCollector").single()
    assertEquals(PackageCheckerUsageStat::class.java, collector)
    assertTrue(PackageCheckerUsageStat.getGroup().events.containsAll(listOf("dependencyIsIgnored", "localResult", "fixLocal")))
  }
}
