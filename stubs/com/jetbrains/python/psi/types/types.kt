// Stand-in for the host platform: Python type evaluation context.
package com.jetbrains.python.psi.types

class TypeEvalContext
