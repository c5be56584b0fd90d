/*
 * Offers a high-priority fix that moves a flagged package to a given version and leaves the edit
 * itself to PackageService.updateDependency on the file where the problem was found. The preview
 * is empty, so nothing is shown or run on a preview copy.
 */
package com.intellij.packageChecker.inspection.fix

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.model.SideEffectGuard
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.PackageCheckerBundle
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.service.PackageService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class ChangeVersionLocalQuickFix(psiElement: PsiElement,
                                 private val safeVersion: String,
                                 @FileModifier.SafeFieldForPreview
                                 private val pkg: Package) : LocalQuickFixOnPsiElement(psiElement), HighPriorityAction {
  override fun getFamilyName(): String = PackageCheckerBundle.message("change.version.quickfix.familyname")

  /**
   * The offered text includes the target version.
   */
  override fun getText() = PackageCheckerBundle.message("change.version.quickfix", safeVersion)

  override fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement) {
    // Stops here when changes to the project model are not allowed in the current context.
    SideEffectGuard.checkSideEffectAllowed(SideEffectGuard.EffectType.PROJECT_MODEL)
    val packageService = PackageService.getInstance(project)
    // The whole file is handed over, and the start and end elements are not used.
    packageService.updateDependency(psiFile, pkg, safeVersion)
  }

  override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }
}
