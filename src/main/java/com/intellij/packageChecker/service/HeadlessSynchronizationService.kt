/*
 * Coordinates headless runs with the package checks. Two one-shot CompletableDeferred signals
 * record when package checking finished and when the wait for libraries' FQN vulnerabilities ran
 * out. Callers suspend on these signals through awaitWithTimeout, which bounds each wait by the
 * registry timeout and reports whether it finished in time. After a timeout, some waits complete
 * their signal with false, so later waits return at once. Test-only helpers block the calling
 * thread without any timeout.
 */
package com.intellij.packageChecker.service

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.RegistryKeys
import com.intellij.packageChecker.model.ApplicationMode
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.VisibleForTesting

@Service(Service.Level.PROJECT)
class HeadlessSynchronizationService(private val project: Project) {
    /**
     * Read once at construction, so a later registry change does not affect this instance.
     */
    private val timeout = RegistryKeys.synchronizationTimeout
    /**
     * Completed at most once: either complete(true) in setCheckPackagesCompleted or
     * complete(false) after a headless timeout fixes the value, and any later complete call is
     * ignored.
     */
    private val checkPackagesCompleted = CompletableDeferred<Boolean>()
    /**
     * Only ever completed, with false, after its first timeout, which lets
     * awaitFqnVulnerabilitiesTimeout skip the wait on every later call.
     */
    private val librariesFqnVulnerabilitiesTimeout = CompletableDeferred<Boolean>()

    init {
        // make sure the package checker service is created together with this one
        PackageChecker.getInstance(project)
    }

    fun setCheckPackagesCompleted() {
        logger.debug("checkPackagesCompleted.complete(true)")
        checkPackagesCompleted.complete(true)
    }

    @VisibleForTesting
    fun isCheckPackagesCompleted() = checkPackagesCompleted.isCompleted

    @TestOnly
    fun waitForPackagesCheck() = runBlockingMaybeCancellable {
        logger.debug("start waiting for synchronization on checkPackagesCompleted (waitForPackagesCheck)")
        checkPackagesCompleted.await()
        logger.debug("complete waiting for synchronization on checkPackagesCompleted (waitForPackagesCheck)")
    }

    fun isHeadlessMode() =
        PackageChecker.getInstance(project).applicationMode == ApplicationMode.IdeHeadlessService.ordinal

    /**
     * first() returns on the first value from either merged flow and cancels the other, so a
     * timeout stops waiting for vulnerabilities and vice versa.
     */
    suspend fun awaitLibrariesFqnVulnerabilities(librariesFqnVulnerabilitiesFlow: Flow<VulnerableApiService.LibrariesFqnVulnerabilities>) {
        // whichever comes first: the vulnerabilities or the timeout
        merge(
            flow(FirstLibrariesFqnVulnerabilitiesSignal(librariesFqnVulnerabilitiesFlow)),
            flow {
                awaitFqnVulnerabilitiesTimeout()
                emit(Unit)
            }
        ).first()
    }

    private suspend fun awaitFqnVulnerabilitiesTimeout() {
        if (librariesFqnVulnerabilitiesTimeout.isCompleted) return
        // On timeout the signal is completed with false, so the next call takes the early return
        // above.
        awaitWithTimeout("libraries' FQN vulnerabilities") {
            librariesFqnVulnerabilitiesTimeout.await()
        }.let { if (!it) librariesFqnVulnerabilitiesTimeout.complete(false) }
    }

    @TestOnly
    fun waitForFqnVulnerabilitiesCollected() = runBlockingMaybeCancellable {
        // Modules are awaited one after another, and each waits with no time limit until its flow
        // holds a non-null value.
        ModuleManager.getInstance(project).modules.forEach { module ->
            logger.debug("start waiting for FQN vulnerabilities for module ${module.name}")
            VulnerableApiService.getInstance(module).librariesFqnVulnerabilitiesFlow.filterNotNull().first()
            logger.debug("complete waiting for FQN vulnerabilities for module ${module.name}")
        }
    }

    suspend fun waitForCheckPackagesCompleted() = waitForHeadlessSynchronization(checkPackagesCompleted, "checkPackagesCompleted")

    /**
     * Unlike waitForCheckPackagesCompleted, this waits in any mode and leaves the signal untouched
     * on timeout, so each later call waits the full timeout again.
     */
    suspend fun awaitCheckPackagesCompleted() {
        if (checkPackagesCompleted.isCompleted) return
        awaitWithTimeout("checkPackagesCompleted") {
            checkPackagesCompleted.await()
        }
    }

    private suspend fun awaitWithTimeout(operationName: String, block: suspend () -> Unit): Boolean = try {
        // true when the block finishes within the registry timeout, false when it times out
        withTimeout(timeout, LoggedAwaitBlock(operationName, block))
        true
    } catch (e: TimeoutCancellationException) {
        // The timeout exception is caught here, so it does not cancel the caller's coroutine.
        logger.warn("timeout while awaiting $operationName, timeout is $timeout", e)
        false
    }

    private suspend fun waitForHeadlessSynchronization(completable: CompletableDeferred<Boolean>, completableName: String): Boolean {
        // Outside headless mode, or when the signal is already completed, this returns false
        // without reading the signal's value.
        return if (isHeadlessMode() && !completable.isCompleted) {
            val result = AtomicReference<Boolean?>()
            awaitWithTimeout(
                completableName,
                StoreCompletableResult(result, completable)
            ).also { if (!it) completable.complete(false) }
            // If nothing was stored in result, for example after a timeout, the method reports
            // false.
            result.get() ?: false
        } else false.also {
            logger.debug("do not need to wait for headless synchronization on $completableName")
        }
    }

    companion object {
        /**
         * Returns the per-project instance from the project's service container.
         */
        fun getInstance(project: Project): HeadlessSynchronizationService = project.service()

        val logger = Logger.getInstance(HeadlessSynchronizationService::class.java)
    }
}
