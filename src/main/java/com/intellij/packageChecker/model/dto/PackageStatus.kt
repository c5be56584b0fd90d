/*
 * Holds the database's per-package answer, with no vulnerabilities and no safe version by default.
 */
package com.intellij.packageChecker.model.dto

import com.intellij.packageChecker.model.Vulnerability

interface RequestDto

data class PackageStatus(val status: String, val vulnerabilities: List<Vulnerability> = emptyList(), val safeVersion: String? = null)
