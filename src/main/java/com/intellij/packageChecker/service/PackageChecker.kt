package com.intellij.packageChecker.service

import com.intellij.openapi.diagnostic.Logger

/**
 * Kept as a constant so every status comparison uses the same exact string.
 */
private const val STATUS_MALICIOUS: String = "MALICIOUS"

internal val logger: Logger = Logger.getInstance(PackageChecker::class.java)
