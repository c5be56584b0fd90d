// Stand-in for the host platform: Python resolve context.
package com.jetbrains.python.psi.resolve

class PyResolveContext
