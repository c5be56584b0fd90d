/*
 * Turns Go module dependencies, taken either from go.mod syntax trees or from the Go project
 * model, into package-checker Package records with lowercased names, and decides whether a go.mod
 * file or a module should be checked. Syntax-tree reads are wrapped in read actions. Checks that
 * touch Go plugin classes go through ifClassesLoaded, so a class-loading failure is logged as a
 * warning and yields false instead of an exception.
 */
package com.intellij.packageChecker.go

import com.goide.sdk.GoSdkService
import com.goide.util.GoUtil
import com.goide.vgo.configuration.VgoProjectSettings
import com.goide.vgo.mod.psi.VgoFile
import com.goide.vgo.mod.psi.VgoModuleSpec
import com.goide.vgo.mod.psi.VgoRequireDirective
import com.goide.vgo.project.VgoDependency
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.PackageType
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil

private val LOG = Logger.getInstance("#org.jetbrains.security.extension.go")

/**
 * Gives null when the dependency has no version, so unversioned dependencies never become
 * packages.
 */
fun VgoDependency.toPackage(project: Project) = version?.let {
  Package.create(project, PackageType.go, null, name = importPath.lowercase(), version = it)
}

fun VgoModuleSpec.toPackage() = moduleVersion?.let {
  // Even the project is read inside a read action, since it comes from the syntax tree.
  Package.create(project = ReadAction.compute<Project, RuntimeException> { project },
                 PackageType.go,
                 null,
                 name = identifier.text.lowercase(),
                 version = it.text)
}

/**
 * Only direct children are scanned: module specs directly under require directives that are
 * themselves top-level children of the file.
 */
fun getDependencies(modFile: PsiFile): List<VgoModuleSpec> = ReadAction.compute<List<VgoModuleSpec>, RuntimeException> {
  PsiTreeUtil.getChildrenOfTypeAsList(modFile, VgoRequireDirective::class.java)
    .flatMap { PsiTreeUtil.getChildrenOfTypeAsList(it, VgoModuleSpec::class.java) }
}

fun getModuleRoot(project: Project, dependency: VgoDependency): PsiFile? {
  // Null when the root is missing, no longer valid, or has no go.mod child.
  val file = dependency.root?.takeIf { it.isValid }?.findChild("go.mod") ?: return null
  return ReadAction.compute<PsiFile?, RuntimeException> { PsiManager.getInstance(project).findFile(file) }
}

fun PsiFile.isEnabled(): Boolean = ifClassesLoaded {
  // The name must be exactly go.mod, and a file with no owning module gives false.
  this is VgoFile && name.equals("go.mod") && GoUtil.module(this)?.let { module -> module.isEnabled() } ?: false
}

fun Module.isEnabled() = ifClassesLoaded {
  GoSdkService.getInstance(project).isGoModule(this) && VgoProjectSettings.getInstance(project).isIntegrationEnabled()
}

// Evaluates the condition, treating missing Go plugin classes as "false".
fun ifClassesLoaded(condition: () -> Boolean): Boolean {
  // Only these two class-loading errors are caught; any other exception reaches the caller.
  try {
    return condition()
  }
  catch (e: NoClassDefFoundError) {
    e.report()
  }
  catch (e: ClassNotFoundException) {
    e.report()
  }
  return false
}

private fun Throwable.report() {
  LOG.warn("Unable to load classes, probably due to dynamically loaded Go plugin, please restart IDE: " + message, this)
}
