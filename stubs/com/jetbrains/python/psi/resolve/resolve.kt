// Stand-in for the host platform: Python resolve context.
package com.jetbrains.python.psi.resolve

import com.jetbrains.python.psi.types.TypeEvalContext

class PyResolveContext(val typeEvalContext: TypeEvalContext)
