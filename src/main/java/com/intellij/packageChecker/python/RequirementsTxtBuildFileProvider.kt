/*
 * Locates, reads and edits a Python project's requirements.txt through the SDK's Python package
 * manager. moduleScript asks the module SDK's package manager for the root dependencies file and
 * maps it to PSI. getRequirementsFromFile lists declared packages through the same manager.
 * updatePackageDeclaration finds the matching declared dependency, rewrites its version in a write
 * action, then starts a background install of that version. Operations that need an SDK return
 * null, an empty list or do nothing when none is found.
 */
package com.intellij.packageChecker.python

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.util.PsiHelperUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.python.packaging.PyRequirement
import com.jetbrains.python.packaging.common.toRequirements
import com.jetbrains.python.packaging.management.PythonPackageManager
import com.jetbrains.python.packaging.management.listDeclaredPackagesAsync
import com.jetbrains.python.packaging.management.ui.PythonPackageManagerUI
import com.jetbrains.python.packaging.management.ui.installPyRequirementsBackground
import com.jetbrains.python.packaging.pyRequirement
import com.jetbrains.python.packaging.requirement.PyRequirementRelation
import com.jetbrains.python.packaging.utils.PyPackageCoroutine
import com.jetbrains.python.requirements.RequirementsFile
import com.jetbrains.python.requirements.psi.Versionspec
import com.jetbrains.python.requirements.psi.impl.NameReqImpl
import com.jetbrains.python.sdk.legacy.PythonSdkUtil
import com.jetbrains.python.sdk.pythonSdk

class RequirementsTxtBuildFileProvider(project: Project) : PythonBuildFileProvider(project) {
    override fun getId(): String = "python-requirements"

    override fun getProjectDependenciesModelClass(): Class<RequirementsTxtDependenciesModel> =
        RequirementsTxtDependenciesModel::class.java

    override fun moduleScript(
        module: Module
    ): PsiFile? {
        val sdk = module.pythonSdk ?: return null
        val pythonPackageManager = PythonPackageManager.forSdk(module.project, sdk)
        // runBlockingMaybeCancellable lets this blocking method call the suspending
        // getRootDependenciesFile; a missing file or virtual file ends with null.
        val file = runBlockingMaybeCancellable {
            pythonPackageManager.getRootDependenciesFile()?.virtualFile
        } ?: return null
        // Looking up PSI for a virtual file needs read access, hence the read action.
        return ReadAction.compute<PsiFile?, RuntimeException> {
            PsiManager.getInstance(module.project).findFile(file)
        }
    }

    override fun getRequirementsFromFile(file: PsiFile): List<PyRequirement> {
        val sdk = runReadAction {
            PythonSdkUtil.findPythonSdk(file)
        } ?: return emptyList()

        val pythonPackageManager = PythonPackageManager.forSdk(file.project, sdk)
        // A null result from listDeclaredPackagesAsync becomes an empty list, so callers never see
        // null.
        return pythonPackageManager.listDeclaredPackagesAsync()?.toRequirements() ?: emptyList()
    }

    override fun supports(file: PsiFile): Boolean {
        // Matching is by exact file name only, so a file such as requirements-dev.txt is not
        // supported.
        return file.name == "requirements.txt"
    }

    override fun updatePackageDeclaration(
        file: PsiFile,
        pkg: Package,
        version: String
    ) {
        if (file !is RequirementsFile) {
            return
        }

        val sdk = runReadAction {
            PythonSdkUtil.findPythonSdk(file)
        } ?: return

        // The lookup compares the whole Package value with ==, and the first match wins.
        val element = declaredDependencies(file)
            .find { it.pkg == pkg }
            ?.psiElement

        // Only name requirements carry an editable version spec; any other kind of entry is left
        // untouched.
        if (element !is NameReqImpl) {
            return
        }

        val versionSpec: Versionspec = element.versionspec ?: return
        // Only the first version clause is rewritten; later clauses of a multi-clause spec stay as
        // they are.
        val versionStatement = versionSpec.versionOneList.first()?.versionStmt ?: return
        ApplicationManager.getApplication().runWriteAction {
            // PSI edits must run inside a write action; if the text cannot be turned into an
            // element, the file is left unchanged.
            val replacement = PsiHelperUtil.makePsiElementFromText(version, project) ?: return@runWriteAction
            versionStatement.replace(replacement)
        }

        // Install the pinned version in the background after rewriting the file
        PyPackageCoroutine.launch(project) {
            // The install always uses the EQ relation, so it pins exactly the given version.
            val requirement = pyRequirement(pkg.name, PyRequirementRelation.EQ, version)
            PythonPackageManagerUI.forSdk(project, sdk).installPyRequirementsBackground(listOf(requirement))
        }
    }

}
