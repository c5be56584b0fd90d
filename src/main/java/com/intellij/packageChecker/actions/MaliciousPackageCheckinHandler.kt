/*
 * Blocks the commit thread on a suspend wait through runBlockingMaybeCancellable, then reads
 * PackageChecker's malicious packages. The dialog text comes from bundle keys, with the packages'
 * coordinates joined by commas.
 */
package com.intellij.packageChecker.actions

import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.packageChecker.PackageCheckerBundle
import com.intellij.packageChecker.model.simplifiedCoordinates
import com.intellij.packageChecker.service.HeadlessSynchronizationService
import com.intellij.packageChecker.service.PackageChecker

/**
 * Once the check has completed, cancels a commit while the project has malicious packages, and names them.
 */
class MaliciousPackageCheckinHandler(private val project: Project) : CheckinHandler() {
  override fun beforeCheckin(): ReturnResult {
    // The malicious list is read only after this wait returns, so the commit decision uses the
    // state left by the completed check.
    runBlockingMaybeCancellable { HeadlessSynchronizationService.getInstance(project).awaitCheckPackagesCompleted() }
    val maliciousPackages = PackageChecker.getInstance(project).maliciousPackages
    // With no malicious packages, no dialog is shown and the commit proceeds.
    if (maliciousPackages.isEmpty()) return ReturnResult.COMMIT
    Messages.showErrorDialog(project,
                             PackageCheckerBundle.message("checkin.malicious.packages", maliciousPackages.joinToString { it.simplifiedCoordinates() }),
                             PackageCheckerBundle.message("checkin.malicious.title"))
    // The commit is cancelled once the error dialog is closed, so the dialog offers no way to go
    // on with the commit.
    return ReturnResult.CANCEL
  }
}
