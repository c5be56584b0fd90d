/*
 * Talks to a remote vulnerability database. Package status lookups go through the inherited
 * getStatusForPackages, and false-positive reports are sent as JSON to the base URL joined with a
 * report path. The attempt count and timeout go to GeneralRepositoryServer, which supplies the
 * HTTP client, mapper and logger used here.
 */
package com.intellij.packageChecker.model

import com.intellij.packageChecker.model.dto.FalsePositiveReport
import com.intellij.packageChecker.model.dto.PackageStatus
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.HttpTimeoutException
import java.time.Duration

/**
 * falsePositiveUrl is concatenated directly onto dbBaseUrl.url, so it carries its own leading
 * slash, as the default does.
 */
class VulnerabilitiesRepositoryServer(applicationMode: Int, private val dbBaseUrl: ResourceUrl, packagesUrlString: String,
                                      private val falsePositiveUrl: String = "/report",
                                      attemptsToCheck: Int = 3,
                                      requestTimeout: Duration = Duration.ofMinutes(5))
  : GeneralRepositoryServer(applicationMode, packagesUrlString, dbBaseUrl, attemptsToCheck,
                            requestTimeout), VulnerabilitiesRepository {

  override suspend fun getVulnerabilities(pkgs: Iterable<Package>): List<PackageStatus?> {
    return getStatusForPackages(pkgs)
  }

  override suspend fun reportFalsePositive(pkg: Package, vulnerability: Vulnerability) {
    // Only timeouts are caught; other exceptions from serialization or sending reach the caller.
    try {
      val falsePositiveReport = FalsePositiveReport(vulnerability.cve, pkg.searchKey)
      val falsePositiveReportJson = objectMapper.writeValueAsString(falsePositiveReport)
      val response = httpClient.post(
        dbBaseUrl.url + falsePositiveUrl,
        HttpRequest.BodyPublishers.ofString(falsePositiveReportJson),
        HttpResponse.BodyHandlers.ofString()
      )
      // A failed status is only logged, so the caller cannot tell the report was lost.
      if (!isSuccess(response.statusCode())) {
        logger.warn("Error during reporting FP, errorCode: ${response.statusCode()}")
      }
    }
    catch (e: HttpTimeoutException) {
      logger.warn("Error during reporting FP, timeout reached")
    }
  }
}
