// Stand-in for the host platform: the context of a commit.
package com.intellij.openapi.vcs.changes

class CommitContext
