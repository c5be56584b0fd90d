package com.intellij.packageChecker.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.requirements.RequirementsFile
import com.jetbrains.python.requirements.psi.impl.NameReqImpl

object PsiHelperUtil {
  /**
   * The version statement of a requirement made from the text, or null when the text is no version.
   */
  fun makePsiElementFromText(text: String, project: Project): PsiElement? {
    // The text is parsed as the version of a fixed requirement name, so "2.31.0" becomes
    // "requirement==2.31.0".
    val file = RequirementsFile(project, null, "requirement==$text")
    // Only the first version clause of the first requirement is returned.
    return PsiTreeUtil.findChildrenOfType(file, NameReqImpl::class.java).firstOrNull()
      ?.versionspec?.versionOneList?.firstOrNull()?.versionStmt
  }
}
