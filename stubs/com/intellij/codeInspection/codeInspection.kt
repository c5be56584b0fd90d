// Stand-in for the host platform: inspections, problems and quick fixes, run by walking a file's PSI.
package com.intellij.codeInspection

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile

enum class ProblemHighlightType { GENERIC_ERROR_OR_WARNING, WARNING, ERROR }

class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String, val fixes: List<LocalQuickFix>,
                        val highlightType: ProblemHighlightType) {
  override fun toString(): String = "$descriptionTemplate [${fixes.joinToString { it.getName() }}]"
}

class ProblemsHolder(val file: PsiFile, val isOnTheFly: Boolean) {
  val project: Project get() = file.project
  val results: MutableList<ProblemDescriptor> = mutableListOf()

  fun registerProblem(element: PsiElement, descriptionTemplate: String, vararg fixes: LocalQuickFix) =
    registerProblem(element, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, *fixes)

  fun registerProblem(element: PsiElement, descriptionTemplate: String, highlightType: ProblemHighlightType, vararg fixes: LocalQuickFix) {
    results += ProblemDescriptor(element, descriptionTemplate, fixes.toList(), highlightType)
  }
}

interface LocalQuickFix : FileModifier {
  fun getFamilyName(): String
  fun getName(): String = getFamilyName()
  fun applyFix(project: Project, descriptor: ProblemDescriptor)
  fun startInWriteAction(): Boolean = true
  fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
}

abstract class LocalQuickFixOnPsiElement(element: PsiElement) : LocalQuickFix {
  private val startElement = element

  abstract fun getText(): String
  abstract fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement)

  override fun getName(): String = getText()
  override fun applyFix(project: Project, descriptor: ProblemDescriptor) =
    invoke(project, startElement.containingFile!!, startElement, startElement)
}

class LocalInspectionToolSession(val file: PsiFile)

abstract class InspectionProfileEntry {
  open fun getShortName(): String = javaClass.simpleName.removeSuffix("Inspection")
}

abstract class LocalInspectionTool : InspectionProfileEntry() {
  open fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = PsiElementVisitor.EMPTY_VISITOR

  open fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor =
    buildVisitor(holder, isOnTheFly)
}

object InspectionEngine {
  /** Builds the tool's visitor for the file and lets every element of the file accept it, parents first. */
  fun inspect(tool: LocalInspectionTool, file: PsiFile, isOnTheFly: Boolean): List<ProblemDescriptor> {
    val holder = ProblemsHolder(file, isOnTheFly)
    val visitor = tool.buildVisitor(holder, isOnTheFly, LocalInspectionToolSession(file))
    fun walk(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::walk)
    }
    walk(file)
    return holder.results
  }
}
