/*
 * Computes all of a build file's problems up front in buildVisitor. It finds the file's provider
 * and module, takes the model class the provider names, and drops ignored declarations. It then
 * pairs direct declarations with their vulnerable statuses, and pairs vulnerable transitive
 * packages with the declared roots that bring them in. Result counts go to usage statistics, and
 * the returned visitor only registers the precomputed problems on elements equal to their targets.
 * In batch mode it first blocks until the package check completes; on the fly it uses whatever
 * statuses the checker holds.
 */
package com.intellij.packageChecker.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.packageChecker.PackageCheckerBundle.message
import com.intellij.packageChecker.fus.PackageCheckerUsageStat
import com.intellij.packageChecker.inspection.fix.ChangeVersionLocalQuickFix
import com.intellij.packageChecker.inspection.fix.IgnoreDependencyQuickFix
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.ProjectDependenciesModel
import com.intellij.packageChecker.model.impl.AbstractBuildFileProvider
import com.intellij.packageChecker.model.simplifiedCoordinates
import com.intellij.packageChecker.service.HeadlessSynchronizationService
import com.intellij.packageChecker.service.PackageChecker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reports the vulnerable and malicious packages of a build file on their declarations, and the vulnerable transitive
 * ones on the declared packages that bring them in.
 */
class VulnerableLibrariesLocalInspection : LocalInspectionTool() {
  /**
   * Ignoring is per package and per module name; the reason is kept but never compared.
   */
  data class IgnoredDependency(val pkg: Package, val moduleName: String, val reason: String)

  // the setting: the dependencies ignored per module, with their reasons
  val ignoredDependencies: MutableList<IgnoredDependency> = CopyOnWriteArrayList()

  /**
   * Package is a data class, so the version must match too: ignoring version 1.0 of a package does
   * not ignore 1.1.
   */
  fun isIgnorable(pkg: Package, moduleName: String): Boolean = ignoredDependencies.any { it.pkg == pkg && it.moduleName == moduleName }

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    val project = holder.file.project
    // With no provider for the file, or no module containing it, nothing is reported.
    val provider = AbstractBuildFileProvider.forFile(holder.file) ?: return PsiElementVisitor.EMPTY_VISITOR
    val module = ModuleUtilCore.findModuleForPsiElement(holder.file) ?: return PsiElementVisitor.EMPTY_VISITOR
    // Only batch runs block here; on the fly the statuses are read as they stand.
    if (!isOnTheFly) runBlockingMaybeCancellable { HeadlessSynchronizationService.getInstance(project).waitForCheckPackagesCompleted() }
    val checker = PackageChecker.getInstance(project)
    // The model is the extension whose class the provider names; findExtensionOrFail throws when
    // it is not registered.
    val model = ProjectDependenciesModel.EP_NAME.findExtensionOrFail(provider.getProjectDependenciesModelClass(), project)
    // Ignored declarations are dropped before both passes, so an ignored root also gets no
    // transitive problems.
    val declarations = model.declaredDependencies(holder.file).filterNot { isIgnorable(it.pkg, module.name) }
    val problems = mutableListOf<Triple<PsiElement, String, List<LocalQuickFix>>>()

    // A declaration is reported only when the checker has a status for it and isVulnerable accepts
    // that status; a null status means no problem.
    val direct = declarations.mapNotNull { declaration -> checker.getStatus(declaration.pkg)?.takeIf { checker.isVulnerable(it) }?.let { declaration to it } }
    direct.forEach { (declaration, status) ->
      val key = if (checker.isMalicious(status)) "inspection.malicious.dependency" else "inspection.vulnerable.dependency"
      // listOfNotNull drops the version fix when the status has no safeVersion, so the ignore fix
      // is always offered and the version fix only when a safe version exists.
      problems += Triple(declaration.psiElement, message(key, declaration.pkg.simplifiedCoordinates(), status.vulnerabilities.joinToString { it.cve }),
                         listOfNotNull(status.safeVersion?.let { ChangeVersionLocalQuickFix(declaration.psiElement, it, declaration.pkg) },
                                       IgnoreDependencyQuickFix(declaration.pkg, module)))
    }
    // The roots map comes from the model's getRoots. A transitive package is kept only if it is
    // vulnerable and not itself ignored in this module.
    val transitive = model.getRoots(holder.file).mapNotNull { (pkg, roots) ->
      checker.getStatus(pkg)?.takeIf { checker.isVulnerable(it) && !isIgnorable(pkg, module.name) }?.let { Triple(pkg, it, roots) }
    }
    transitive.forEach { (pkg, status, roots) ->
      declarations.filter { it.pkg in roots }.forEach { root ->
        problems += Triple(root.psiElement, message("inspection.vulnerable.transitive.dependency", root.pkg.simplifiedCoordinates(),
                                                    pkg.simplifiedCoordinates(), status.vulnerabilities.joinToString { it.cve }),
                           listOf(IgnoreDependencyQuickFix(pkg, module)))
      }
    }
    // The counts are split by isMalicious, into separate events for direct and for transitive
    // results.
    PackageCheckerUsageStat.localInspectionResult.log(direct.count { !checker.isMalicious(it.second) })
    PackageCheckerUsageStat.localInspectionResultMalicious.log(direct.count { checker.isMalicious(it.second) })
    PackageCheckerUsageStat.localInspectionTransitiveResult.log(transitive.count { !checker.isMalicious(it.second) })
    PackageCheckerUsageStat.localInspectionResultTransitiveMalicious.log(transitive.count { checker.isMalicious(it.second) })

    // The visitor matches by equality with each problem's element, so a problem appears only if
    // the visitor reaches that exact element.
    return object : PsiElementVisitor() {
      override fun visitElement(element: PsiElement) {
        problems.filter { it.first == element }.forEach { (_, text, fixes) -> holder.registerProblem(element, text, *fixes.toTypedArray()) }
      }
    }
  }

  companion object {
    /**
     * The tool's short name, by which getInspectionInstanceIfIgnoringEnabled looks the inspection
     * up in the profile.
     */
    const val SHORT_NAME = "VulnerableLibrariesLocal"
  }
}
