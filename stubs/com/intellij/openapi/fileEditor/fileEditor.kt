// Stand-in for the host platform: opening a file in an editor, which here records where it went.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class OpenFileDescriptor(val project: Project, val file: VirtualFile, val offset: Int) {
  fun navigate(requestFocus: Boolean) {
    // Only records the descriptor, and no editor opens, unlike the platform.
    navigated += this
  }

  companion object {
    val navigated = CopyOnWriteArrayList<OpenFileDescriptor>()
  }
}
