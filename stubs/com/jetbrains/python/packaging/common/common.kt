// Stand-in for the host platform: Python packages as a package manager lists them.
package com.jetbrains.python.packaging.common

import com.jetbrains.python.packaging.PyRequirement

fun List<PyRequirement>.toRequirements() = this
