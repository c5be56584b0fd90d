/*
 * Hooks the malicious-package check into commits: for each call, the factory builds a new handler
 * bound to the committing panel's project.
 */
package com.intellij.packageChecker.actions

import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory

@Suppress("UnstableApiUsage", "UnresolvedPluginConfigReference")
class MaliciousPackageCheckinHandlerFactory : CheckinHandlerFactory() {
  /**
   * Only the panel's project reaches the handler; the commit context is not passed on.
   */
  override fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler {
    return MaliciousPackageCheckinHandler(panel.project)
  }
}
