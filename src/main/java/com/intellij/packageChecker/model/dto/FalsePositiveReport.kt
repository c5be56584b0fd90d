/*
 * Body of a false-positive report: the CVE and the package's search key.
 */
package com.intellij.packageChecker.model.dto

data class FalsePositiveReport(val cve: String, val packageHash: String)
