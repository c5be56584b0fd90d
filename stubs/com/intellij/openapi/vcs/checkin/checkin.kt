// Stand-in for the host platform: check-in handlers, asked before a commit.
package com.intellij.openapi.vcs.checkin

import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext

open class CheckinHandler {
  enum class ReturnResult { COMMIT, CANCEL }

  open fun beforeCheckin() = ReturnResult.COMMIT
}

abstract class CheckinHandlerFactory {
  abstract fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler
}
