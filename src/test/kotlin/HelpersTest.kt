/*
 * Unit tests of helpers: poetry and uv lock-file graph builders, lock-file package parsing, Python
 * site-packages lookup and version pins, and Go module reading, package conversion, module roots
 * and enablement. Each test builds a temporary project from inline files and compares helper
 * results with expected values.
 */
package com.intellij.packageChecker

import com.goide.vgo.configuration.VgoProjectSettings
import com.goide.vgo.mod.psi.VgoFile
import com.goide.vgo.project.VgoDependency
import com.intellij.packageChecker.go.*
import com.intellij.packageChecker.model.*
import com.intellij.packageChecker.python.transitiveDependencies.*
import com.intellij.packageChecker.python.utils.*
import com.jetbrains.python.packaging.*
import com.jetbrains.python.packaging.requirement.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.toml.lang.psi.TomlFile

class HelpersTest {
  /**
   * Reduces a dependency set to a map from name to direct child names, dropping versions.
   */
  private fun graph(dependencies: Set<com.intellij.packageChecker.model.Dependency>) =
    dependencies.associate { it.pkg.name to it.dependencies.map { d -> d.pkg.name } }

  @Test
  fun `lock files give their packages and edges`() {
    // Idna is capitalised, urllib3 has a marker and no package entry, and noversion lacks a
    // version; the expected graph keeps only requests to idna.
    val uvLock = "version = 1\n\n[[package]]\nname = \"requests\"\nversion = \"2.19.0\"\ndependencies = [\n    { name = \"Idna\" },\n" +
                 "    { name = \"urllib3\", marker = \"x\" },\n]\n\n[[package]]\nname = \"idna\"\nversion = \"2.7\"\n\n[[package]]\nname = \"noversion\"\n"
    val project = openProject("poetry.lock" to POETRY_LOCK + "\n[[package]]\nname = \"noversion\"\n", "uv.lock" to uvLock)
    val module = project.modules.single()
    assertEquals(mapOf("requests" to listOf("idna"), "idna" to emptyList()), graph(PoetryTransitiveDependencies.obtainGraph(module)))
    assertEquals(mapOf("requests" to listOf("idna"), "idna" to emptyList()), graph(UvTransitiveDependencies.obtainGraph(module)))
    assertEquals(listOf(pypi("requests", "2.19.0"), pypi("idna", "2.7")), parseLockFilePackages(project, project.file("poetry.lock") as TomlFile))
    // A module without lock files gives an empty set.
    assertEquals(emptySet<Any>(), PoetryTransitiveDependencies.obtainGraph(openProject("requirements.txt" to "").modules.single()))
  }

  @Test
  fun `python helpers find site-packages import folders and keep only == pins`() {
    val sitePackages = ".venv/lib/python3.11/site-packages"
    // top_level.txt lists mypkg, a blank line and missing; only the existing folder is expected.
    val project = openProject("$sitePackages/my_pkg-1.0.dist-info/top_level.txt" to "mypkg\n\nmissing\n", "$sitePackages/mypkg/__init__.py" to "",
                              "$sitePackages/other/__init__.py" to "", ".venv/lib/python3.11/other/x" to "")
    val roots = sourceRootDirectories(project.modules.single())
    assertEquals(listOf(project.vFile(sitePackages)), roots)
    // my-pkg is found through the top_level entry of the my_pkg dist-info; other has no dist-info
    // and is found by its folder name.
    assertEquals(listOf(project.vFile("$sitePackages/mypkg")), sourceDirectories(roots, pypi("my-pkg", "1.0")))
    assertEquals(listOf(project.vFile("$sitePackages/other")), sourceDirectories(roots, pypi("other", "2.0")))
    assertEquals("1.0", pyRequirement("a", PyRequirementRelation.EQ, "1.0").declaredVersion())
    // Anything but exactly one == pin maps to 0.0.0-ANY, including two == specs.
    assertEquals("0.0.0-ANY", pyRequirement("a", PyRequirementRelation.GTE, "1.0").declaredVersion())
    assertEquals("0.0.0-ANY", PyRequirement("a").declaredVersion())
    assertEquals("0.0.0-ANY", PyRequirement("a", List(2) { PyRequirementVersionSpec(PyRequirementRelation.EQ, "$it") }).declaredVersion())
  }

  @Test
  fun `go helpers read go mod and dependencies`() {
    // Adds a single-line require with a capitalised path ahead of the block.
    val project = openProject("go.mod" to GO_MOD.replace("require (", "require Example.com/Single v0.1.0\n\nrequire ("), "dep/go.mod" to "module dep\n")
    val goMod = project.file("go.mod")
    // Paths come out lower-cased, and the indirect text dependency is kept.
    assertEquals(listOf("example.com/single:v0.1.0", "github.com/gin-gonic/gin:v1.6.0", "golang.org/x/text:v0.3.7"),
                 getDependencies(goMod).map { it.toPackage()!!.let { p -> "${p.name}:${p.version}" } })
    assertEquals(Package(PackageType.go, null, "a/b", "v1"), VgoDependency("A/B", "v1", null).toPackage(project))
    // No version gives no package.
    assertEquals(null, VgoDependency("a/b", null, null).toPackage(project))
    assertEquals(project.file("dep/go.mod"), getModuleRoot(project, VgoDependency("dep", "v1", project.vFile("dep"))))
    // A dependency whose directory does not exist has no module root.
    assertEquals(null, getModuleRoot(project, VgoDependency("x", "v1", project.vFile("missing"))))
    assertTrue(goMod.isEnabled() && project.modules.single().isEnabled())
    // The other.mod file built here is not enabled.
    assertFalse(VgoFile(project, project.vFile("other.mod"), "module x\n").isEnabled())
    VgoProjectSettings.getInstance(project).setIntegrationEnabled(false)
    assertFalse(goMod.isEnabled())
    // Class-loading errors of either kind inside the block give false instead of propagating.
    assertFalse(ifClassesLoaded { throw NoClassDefFoundError("com/goide/Missing") })
    assertFalse(ifClassesLoaded { throw ClassNotFoundException("com.goide.Missing") })
  }
}
