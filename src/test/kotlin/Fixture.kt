/*
 * Shared fixtures for the tests: one lazily started example database server, sample build and lock
 * files, and helpers that open a project from files in a fresh temporary directory, wait for its
 * check, resolve files and run an inspection. openProject points the checker at a database through
 * a system property, so the setting is made before the project loads.
 */
package com.intellij.packageChecker

import com.intellij.codeInspection.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.packageChecker.service.*
import com.intellij.psi.*
import java.nio.file.*
import kotlin.io.path.writeText
import vulnerabilitydb.VulnerabilityDatabaseServer

/**
 * Started on first use and shared by every test in the process.
 */
val server: VulnerabilityDatabaseServer by lazy { VulnerabilityDatabaseServer(Path.of("example/vulnerabilities.json")).start() }

const val REQUIREMENTS = "requests==2.19.0\nevil-pkg==1.0.0\nurllib3==1.26.18\nflask>=2.0\n"
const val PACKAGE_JSON = """{"dependencies": {"lodash": "4.17.20", "left-pad": "1.3.0"}, "devDependencies": {"lodash": "4.17.20", "event-stream": "3.3.6"}}"""
const val GO_MOD = "module m\n\nrequire (\n\tgithub.com/gin-gonic/gin v1.6.0\n\tgolang.org/x/text v0.3.7 // indirect\n)\n"
/**
 * The dependency table names Idna capitalised while the package entry is idna.
 */
const val POETRY_LOCK = "[[package]]\nname = \"requests\"\nversion = \"2.19.0\"\n\n[package.dependencies]\nIdna = \">=2.5\"\n\n" +
                        "[[package]]\nname = \"idna\"\nversion = \"2.7\"\n"

fun pypi(name: String, version: String) = com.intellij.packageChecker.model.Package(com.intellij.packageChecker.model.PackageType.pypi, null, name, version)

fun openProject(vararg files: Pair<String, String>, dbUrl: String = server.url): Project {
  System.setProperty("jetbrains.security.package-checker.dbUrl", dbUrl)
  val dir = Files.createTempDirectory("project")
  // Creates parent folders so nested paths such as .venv/... can be written.
  files.forEach { (name, text) -> dir.resolve(name).also { Files.createDirectories(it.parent) }.writeText(text) }
  return ProjectManager.getInstance().loadAndOpenProject(dir.toString())
}

fun Project.checked(): Project = apply { HeadlessSynchronizationService.getInstance(this).waitForPackagesCheck() }

fun Project.vFile(name: String) = VirtualFile(Path.of(basePath, name))

fun Project.file(name: String): PsiFile = PsiManager.getInstance(this).findFile(vFile(name))!!

/**
 * Not on the fly by default, the mode in which the inspection waits for the check.
 */
fun Project.inspect(file: PsiFile, tool: LocalInspectionTool = getInspectionInstanceIfIgnoringEnabled(this)!!, onTheFly: Boolean = false) =
  InspectionEngine.inspect(tool, file, onTheFly)

fun Project.text(name: String) = Files.readString(vFile(name).toNioPath())
