/*
 * Waits for the deferred's Boolean and stores it in the shared atomic reference; if the deferred
 * fails, await throws and nothing is stored.
 */
package com.intellij.packageChecker.service

import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.atomic.AtomicReference

internal class StoreCompletableResult(
  private val result: AtomicReference<Boolean?>,
  private val completable: CompletableDeferred<Boolean>,
) : suspend () -> Unit {
  override suspend fun invoke() {
    result.set(completable.await())
  }
}
