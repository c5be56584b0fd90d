/*
 * Offers a fix that edits no code and instead opens a dialog for ignoring the package's
 * vulnerabilities within the module whose name it passes.
 */
package com.intellij.packageChecker.inspection.fix

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.model.SideEffectGuard
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.PackageCheckerBundle
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.toolwindow.dialog.IgnoreVulnerabilitiesDialog
import com.intellij.psi.PsiFile

class IgnoreDependencyQuickFix(@FileModifier.SafeFieldForPreview
                               private val pkg: Package,
                               @FileModifier.SafeFieldForPreview
                               private val module: Module) : LocalQuickFix {
  override fun getFamilyName(): String = PackageCheckerBundle.message("ignoreVulnerabilities.text")

  /**
   * Returning null means the fix is not run on a file copy for preview, which fits a fix that only
   * opens a dialog.
   */
  override fun getFileModifierForPreview(target: PsiFile): FileModifier? = null

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // Stops before the dialog opens when changes to the project model are not allowed.
    SideEffectGuard.checkSideEffectAllowed(SideEffectGuard.EffectType.PROJECT_MODEL)
    IgnoreVulnerabilitiesDialog(project, pkg, module.name).show()
  }
}
