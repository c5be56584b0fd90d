// Stand-in for the host platform: Python type evaluation context.
package com.jetbrains.python.psi.types

import com.intellij.psi.PsiFile

class TypeEvalContext(val origin: PsiFile?)
