// Stand-in for the host platform: Python plug-in extension functions.
package com.jetbrains.python.extensions

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

fun VirtualFile.toPsi(project: Project) = PsiManager.getInstance(project).findFile(this)
