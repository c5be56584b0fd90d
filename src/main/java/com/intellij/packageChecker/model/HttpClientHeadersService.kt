/*
 * Application-level service that holds the header maps for outgoing HTTP calls. The User-Agent
 * names the IDE product and its full version. headerParams is the base set, and gzipHeadersParam
 * adds gzip encoding headers on top of it.
 */
package com.intellij.packageChecker.model

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.PlatformUtils

@Service
internal class HttpClientHeadersService {
  /**
   * The two community editions get fixed identifiers; every other product reports its display
   * product name.
   */
  private val productParam = if (PlatformUtils.isIdeaCommunity()) {
    "idea-community"
  } else if (PlatformUtils.isPyCharmCommunity()) {
    "pycharm-community"
  } else {
    ApplicationNamesInfo.getInstance().productName
  }

  private val versionParam = ApplicationInfo.getInstance().fullVersion

  val headerParams = mutableMapOf(
    "User-Agent" to "JetBrains Vulnerability Scanner; $productParam; $versionParam",
    "Content-Type" to "application/json",
    "Accept-Charset" to "UTF-8",
  )

  /**
   * plus makes a new map at construction, so later changes to the mutable headerParams do not
   * appear here.
   */
  val gzipHeadersParam = headerParams.plus(mutableMapOf(
    "Accept-Encoding" to "gzip",
    "Content-Encoding" to "gzip",
  ))

  companion object {
    // Returns the single application-wide instance.
    fun getInstance(): HttpClientHeadersService = service()
  }
}
