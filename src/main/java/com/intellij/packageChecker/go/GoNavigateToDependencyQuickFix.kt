/*
 * A quick fix that opens a go.mod file at the version of one named dependency. It resolves the PSI
 * for the stored file, looks for the first dependency whose identifier text equals the stored
 * import path, and navigates to the start of that dependency's version with focus.
 */
package com.intellij.packageChecker.go

import com.goide.vgo.mod.psi.VgoFile
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.PackageCheckerBundle
import com.intellij.psi.PsiManager

internal class GoNavigateToDependencyQuickFix(private val goModFile: VirtualFile,
                                              private val dependencyImportPath: String) : LocalQuickFix {
  override fun getFamilyName(): String = PackageCheckerBundle.message("inspection.navigate.to.dependency.declaration")

  /**
   * The fix only reads PSI and moves the caret, so it does not ask to run inside a write action.
   */
  override fun startInWriteAction(): Boolean = false

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // The local name shadows the VirtualFile field; if the file is not parsed as a VgoFile,
    // nothing happens.
    val goModFile = PsiManager.getInstance(project).findFile(goModFile) as? VgoFile ?: return
    val dependencyDeclaration = getDependencies(goModFile).find {
      it.identifier.text == dependencyImportPath
    } ?: return
    // A matching declaration without a module version also ends the fix silently.
    val version = dependencyDeclaration.moduleVersion ?: return
    // The editor is opened on the VirtualFile from the constructor (this.goModFile), not on the
    // PSI file.
    val fileDescriptor = OpenFileDescriptor(project, this.goModFile, version.textOffset)
    fileDescriptor.navigate(true)
  }
}
