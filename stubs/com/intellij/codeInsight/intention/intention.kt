// Stand-in for the host platform: intention markers.
package com.intellij.codeInsight.intention

import com.intellij.psi.PsiFile

interface FileModifier {
  fun getFileModifierForPreview(target: PsiFile): FileModifier? = this
  annotation class SafeFieldForPreview
}

interface HighPriorityAction
