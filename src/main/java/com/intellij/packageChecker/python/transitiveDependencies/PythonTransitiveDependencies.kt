package com.intellij.packageChecker.python.transitiveDependencies

import com.intellij.openapi.module.Module
import com.intellij.packageChecker.model.Dependency

/**
 * PythonBuildFileProvider reads only each entry's pkg and its direct dependencies' pkg; deeper
 * nesting is ignored.
 */
abstract class PythonTransitiveDependencies {
  /**
   * The packages of the module's lock file, each with the packages it depends on.
   */
  abstract fun obtainGraph(module: Module): Set<Dependency>
}
