/*
 * Posts packages to the database as a JSON list of search keys plus the application mode, and
 * parses the JSON answer into the caller's type. The body is built once and sent again on each
 * attempt. A non-2xx status or a timeout moves to the next attempt, and once all attempts fail the
 * public methods fall back to null statuses or empty API lists, one per package. Exceptions other
 * than HttpTimeoutException are not caught and leave the call.
 */
package com.intellij.packageChecker.model

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.intellij.openapi.diagnostic.Logger
import com.intellij.packageChecker.model.dto.HashesDto
import com.intellij.packageChecker.model.dto.PackageStatus
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.HttpTimeoutException
import java.time.Duration

/**
 * Asks the database about packages by their search keys, up to attemptsToCheck times on a failed status or a timeout.
 */
abstract class GeneralRepositoryServer(private val applicationMode: Int,
                                       private val packagesUrlString: String,
                                       private val dbBaseUrl: ResourceUrl,
                                       private val attemptsToCheck: Int,
                                       requestTimeout: Duration) {
  /**
   * Unknown JSON properties in answers are ignored rather than failing the parse.
   */
  protected val objectMapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
  internal val httpClient = HttpClientApi(HttpClientHeadersService.getInstance().headerParams, requestTimeout)
  protected val logger: Logger = Logger.getInstance(javaClass)

  /**
   * Any 2xx code counts as success: 200 and 204 pass, while 199 and 300 fail.
   */
  protected fun isSuccess(code: Int) = code in 200..299

  /**
   * An empty input gives an empty list, because postHashes gives null and pkgs.map yields nothing.
   * A total failure gives one null per package.
   */
  suspend fun getStatusForPackages(pkgs: Iterable<Package>): List<PackageStatus?> =
    postHashes(packagesUrlString, pkgs.toList(), object : TypeReference<List<PackageStatus?>>() {})
    ?: pkgs.map { null }

  // the vulnerable API FQNs of each package, in order
  suspend fun getVulnerableApi(apiPath: String, pkgs: List<Package>): List<List<String>> =
    postHashes(apiPath, pkgs, object : TypeReference<List<List<String>>>() {}) ?: pkgs.map { emptyList() }

  private suspend fun <T> postHashes(path: String, pkgs: List<Package>, answerType: TypeReference<T>): T? {
    // With no packages, no request is sent.
    if (pkgs.isEmpty()) return null
    val body = objectMapper.writeValueAsString(HashesDto(pkgs.map { it.searchKey }, applicationMode))
    // With attemptsToCheck = 3, a 503 and then a timeout still allow a third try, and that one's
    // 200 answer is returned. With attemptsToCheck of 0 or less, no request is made and the result
    // is null.
    repeat(attemptsToCheck) { attempt ->
      try {
        val response = httpClient.post(dbBaseUrl.url + path, HttpRequest.BodyPublishers.ofString(body), HttpResponse.BodyHandlers.ofString())
        // The return exits postHashes from inside the repeat lambda, because the lambda is
        // inlined, so no further attempts follow.
        if (isSuccess(response.statusCode())) return objectMapper.readValue(response.body(), answerType)
        logger.warn("Error during request to $path, attempt ${attempt + 1}, errorCode: ${response.statusCode()}")
      }
      catch (e: HttpTimeoutException) {
        logger.warn("Error during request to $path, attempt ${attempt + 1}, timeout reached")
      }
    }
    return null
  }
}
