// The README's example: plays the host for the example project, against the stand-in database server.
package example

import com.intellij.codeInspection.InspectionEngine
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.packageChecker.service.getInspectionInstanceIfIgnoringEnabled
import com.intellij.psi.PsiManager
import java.nio.file.Path
import vulnerabilitydb.VulnerabilityDatabaseServer

/**
 * args[0] is the project path and args[1] the vulnerabilities file, and each falls back to its
 * example default when absent.
 */
fun main(args: Array<String>) {
  System.setProperty("java.awt.headless", "true")
  // The server is started first because its url exists only once it runs, and the property is set
  // from it before the project is loaded.
  val server = VulnerabilityDatabaseServer(Path.of(args.getOrElse(1) { "example/vulnerabilities.json" })).start()
  System.setProperty("jetbrains.security.package-checker.dbUrl", server.url)
  val project = ProjectManager.getInstance().loadAndOpenProject(args.getOrElse(0) { "example/project" })
  // The !! throws if the current inspection profile has no VulnerableLibrariesLocal tool of that
  // class.
  val inspection = getInspectionInstanceIfIgnoringEnabled(project)!!
  for (name in listOf("requirements.txt", "package.json", "go.mod")) {
    // A build file that is absent or has no PSI is skipped.
    val file = LocalFileSystem.getInstance().findFileByPath("${project.basePath}/$name")?.let { PsiManager.getInstance(project).findFile(it) } ?: continue
    // isOnTheFly = false makes buildVisitor block until the package check completes, so results
    // are printed only after the check is done.
    InspectionEngine.inspect(inspection, file, isOnTheFly = false).forEach { println("$name: ${it.psiElement.text}: $it") }
  }
  ProjectManager.getInstance().closeProject(project)
  server.stop()
}
