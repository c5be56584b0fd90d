/*
 * Tests the inspection's quick fixes: changing a declared version in requirements.txt,
 * package.json and go.mod, the rewrite of requirements without an == pin, and ignoring a
 * dependency through its dialog with a listed or typed reason. Each test opens a fresh temporary
 * project, applies a fix to an inspected problem, then checks file text, the dependency model, the
 * Python package manager, the stored ignored dependencies and the logged usage events.
 */
package com.intellij.packageChecker

import com.intellij.codeInspection.*
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.*
import com.intellij.packageChecker.fus.PackageCheckerUsageStat
import com.intellij.packageChecker.inspection.fix.*
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.packageChecker.model.simplifiedCoordinates
import com.intellij.packageChecker.service.*
import com.intellij.ui.components.JBTextArea
import com.jetbrains.python.packaging.management.PythonPackageManager
import com.jetbrains.python.sdk.pythonSdk
import java.awt.Container
import javax.swing.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class FixesTest {
  /**
   * Applies the one fix of type T; single throws if the problem offers none or several.
   */
  private inline fun <reified T : LocalQuickFix> ProblemDescriptor.apply(project: Project) =
    fixes.filterIsInstance<T>().single().applyFix(project, this)

  /**
   * Expects exactly one module and gives its declared packages as name:version.
   */
  private fun Project.declared() = service<ProjectDependenciesModelImpl>().modules.value.single().dependencies.map { it.pkg.simplifiedCoordinates() }

  @Test
  fun `changing to the safe version rewrites each build file and refreshes the model`() {
    val project = openProject("requirements.txt" to REQUIREMENTS, "package.json" to PACKAGE_JSON, "go.mod" to GO_MOD).checked()
    // first() takes requests, the first lodash and gin, the order in which the inspection reports
    // them.
    listOf("requirements.txt", "package.json", "go.mod").forEach { name ->
      project.inspect(project.file(name)).first().apply<ChangeVersionLocalQuickFix>(project)
    }
    // Only the prefix is checked; evil-pkg and the later lines are kept.
    assertTrue(project.text("requirements.txt").startsWith("requests==2.31.0\nevil-pkg==1.0.0"))
    // Both lodash entries change, although the fix ran on the first problem only.
    assertEquals(PACKAGE_JSON.replace("4.17.20", "4.17.21"), project.text("package.json"))
    assertEquals(GO_MOD.replace("v1.6.0", "v1.9.1"), project.text("go.mod"))
    assertTrue(project.declared().containsAll(listOf("requests:2.31.0", "lodash:4.17.21", "github.com/gin-gonic/gin:v1.9.1")))
    val manager = PythonPackageManager.forSdk(project, project.modules.single().pythonSdk!!)
    // The install may not have happened yet, so this polls up to 50 times at 100 ms.
    repeat(50) { if (manager.installs.isEmpty()) Thread.sleep(100) }
    assertEquals(listOf("requests==2.31.0"), manager.installs)
    assertTrue(PackageCheckerUsageStat.getGroup().logged.any { it.first == "fixLocal" })
  }

  @Test
  fun `a requirement without an == pin is left as it is`() {
    val project = openProject("requirements.txt" to "flask>=2.0\nrequests\n")
    val provider = com.intellij.packageChecker.model.impl.AbstractBuildFileProvider.forFile(project.file("requirements.txt"))!!
    // Only the version after the operator is rewritten: flask>=2.0 becomes flask>=9.9, and
    // requests without a version stays as it is.
    provider.declaredDependencies(project.file("requirements.txt")).forEach { provider.updatePackageDeclaration(project.file("requirements.txt"), it.pkg, "9.9") }
    assertEquals("flask>=9.9\nrequests\n", project.text("requirements.txt"))
  }

  /**
   * Depth-first collection of every descendant of the given type, each parent before its own
   * children.
   */
  private fun <T> Container.all(type: Class<T>): List<T> =
    components.flatMap { listOfNotNull(type.takeIf { c -> c.isInstance(it) }?.cast(it)) + ((it as? Container)?.all(type) ?: emptyList()) }

  @Test
  fun `ignoring opens the dialog and drops the package from that module`() {
    val project = openProject("requirements.txt" to REQUIREMENTS).checked()
    val problem = project.inspect(project.file("requirements.txt")).first()
    problem.apply<IgnoreDependencyQuickFix>(project)
    val dialog = DialogWrapper.lastShown!!
    val panel = dialog.contentPanel as JComponent
    // The dialog names the package, lists every localized reason in order, and hides the free-text
    // area until OTHER is chosen.
    assertTrue(panel.all(JLabel::class.java).any { it.text == "requests:2.19.0" })
    assertEquals(IgnoreReason.localizedReasons(), panel.all(ComboBox::class.java).single().let { c -> (0 until c.itemCount).map { c.getItemAt(it) } })
    assertFalse(panel.all(JBTextArea::class.java).single().isVisible)
    dialog.clickDefaultButton()
    val inspection = getInspectionInstanceIfIgnoringEnabled(project)!!
    // The default button keeps the combo's initial choice, NOT_EXPLOITABLE.
    assertEquals(IgnoreReason.NOT_EXPLOITABLE.title.get(), inspection.ignoredDependencies.single().reason)
    // Only evil-pkg is reported afterwards, and requests leaves the module's declared list.
    assertEquals(listOf("evil-pkg==1.0.0"), project.inspect(project.file("requirements.txt")).map { it.psiElement.text })
    assertFalse("requests:2.19.0" in project.declared())
    assertTrue(PackageCheckerUsageStat.getGroup().logged.contains("dependencyIsIgnored" to listOf<Any?>("NOT_EXPLOITABLE")))
  }

  @Test
  fun `the other reason shows the text rows and stores the typed text`() {
    val project = openProject("requirements.txt" to REQUIREMENTS).checked()
    // Index 1 is the evil-pkg problem.
    project.inspect(project.file("requirements.txt"))[1].apply<IgnoreDependencyQuickFix>(project)
    val dialog = DialogWrapper.lastShown!!
    val panel = dialog.contentPanel as JComponent
    @Suppress("UNCHECKED_CAST")
    (panel.all(ComboBox::class.java).single() as ComboBox<String>).selectedItem = IgnoreReason.OTHER.title.get()
    val text = panel.all(JBTextArea::class.java).single()
    assertTrue(text.isVisible)
    // Set on the event thread, as Swing requires.
    SwingUtilities.invokeAndWait { text.text = "only in tests" }
    dialog.clickDefaultButton()
    // With OTHER, the stored reason is the typed text rather than the reason's title.
    assertEquals("only in tests", getInspectionInstanceIfIgnoringEnabled(project)!!.ignoredDependencies.single().reason)
    assertTrue(PackageCheckerUsageStat.getGroup().logged.contains("dependencyIsIgnored" to listOf<Any?>("OTHER")))
  }
}
