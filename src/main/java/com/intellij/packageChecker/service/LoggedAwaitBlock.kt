/*
 * Runs a suspending block between two debug log lines on HeadlessSynchronizationService's logger;
 * if the block throws, the completion line is skipped.
 */
package com.intellij.packageChecker.service

import kotlinx.coroutines.CoroutineScope

internal class LoggedAwaitBlock(
  private val operationName: String,
  private val block: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    HeadlessSynchronizationService.logger.debug("start awaiting $operationName")
    block()
    HeadlessSynchronizationService.logger.debug("complete awaiting $operationName")
  }
}
