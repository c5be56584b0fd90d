package com.intellij.packageChecker.model

import com.intellij.packageChecker.model.dto.PackageStatus

data class ResourceUrl(val url: String)

/**
 * Only the CVE identifier is kept; problem texts list these joined with ", ".
 */
data class Vulnerability(val cve: String)

interface VulnerabilitiesRepository {
  /**
   * One status per package, in the given order; null where the database knows nothing of it.
   */
  suspend fun getVulnerabilities(pkgs: Iterable<Package>): List<PackageStatus?>

  suspend fun reportFalsePositive(pkg: Package, vulnerability: Vulnerability)
}
