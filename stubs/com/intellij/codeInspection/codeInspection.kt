// Stand-in for the host platform: inspections, problems and quick fixes, run by walking a file's PSI.
package com.intellij.codeInspection

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.*

class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String, val fixes: List<LocalQuickFix>) {
  override fun toString() = "$descriptionTemplate [${fixes.joinToString { it.getName() }}]"
}

class ProblemsHolder(val file: PsiFile, val isOnTheFly: Boolean) {
  val results = mutableListOf<ProblemDescriptor>()
  fun registerProblem(element: PsiElement, descriptionTemplate: String, vararg fixes: LocalQuickFix) {
    results += ProblemDescriptor(element, descriptionTemplate, fixes.toList())
  }
}

interface LocalQuickFix : FileModifier {
  fun getFamilyName(): String
  fun getName() = getFamilyName()
  fun applyFix(project: Project, descriptor: ProblemDescriptor)
  fun startInWriteAction() = true
  /**
   * Gives no preview here; the platform's default instead applies the fix to a file copy and shows
   * the diff.
   */
  fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor) = IntentionPreviewInfo.EMPTY
}

abstract class LocalQuickFixOnPsiElement(private val startElement: PsiElement) : LocalQuickFix {
  abstract fun getText(): String
  abstract fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement)
  override fun getName() = getText()
  override fun applyFix(project: Project, descriptor: ProblemDescriptor) = invoke(project, startElement.containingFile!!, startElement, startElement)
}

class LocalInspectionToolSession(val file: PsiFile)

abstract class LocalInspectionTool {
  open fun getShortName() = javaClass.simpleName.removeSuffix("Inspection")
  open fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean) = PsiElementVisitor.EMPTY_VISITOR
  open fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession) = buildVisitor(holder, isOnTheFly)
}

object InspectionEngine {
  fun inspect(tool: LocalInspectionTool, file: PsiFile, isOnTheFly: Boolean) = ProblemsHolder(file, isOnTheFly).apply {
    val visitor = tool.buildVisitor(this, isOnTheFly, LocalInspectionToolSession(file))
    fun walk(element: PsiElement) { element.accept(visitor); element.children.forEach(::walk) }
    walk(file)
  }.results
}
