/*
 * Checks that the Python, JavaScript, Go and JVM vulnerable-API inspections report only calls
 * whose resolved target is vulnerable in a project dependency. Each test opens a project from
 * files, builds the call PSI by hand and runs one inspection through project.inspect. Projects
 * made with loaded already hold the vulnerability data, while those from openProject alone test
 * what happens while that data is still on its way.
 */
package com.intellij.packageChecker

import com.goide.inspections.core.*
import com.goide.psi.*
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.lang.javascript.psi.*
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.packageChecker.go.GoVulnerableCodeUsagesInspection
import com.intellij.packageChecker.java.VulnerableJvmApiCodeInspection
import com.intellij.packageChecker.javascript.NpmVulnerableApiCodeInspection
import com.intellij.packageChecker.python.PyVulnerableApiCodeInspection
import com.intellij.packageChecker.service.*
import com.intellij.psi.*
import com.jetbrains.python.psi.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class VulnerableApiTest {
  /**
   * Blocks until HeadlessSynchronizationService has collected the vulnerable FQN data, so any
   * inspection run afterwards sees it.
   */
  private fun loaded(vararg files: Pair<String, String>) =
    openProject(*files).checked().also { HeadlessSynchronizationService.getInstance(it).waitForFqnVulnerabilitiesCollected() }

  @Test
  fun `python calls resolving to a vulnerable FQN are reported, waiting for the data when not on the fly`() {
    // Not loaded, so the data is not there yet and the inspection run itself has to wait for it.
    val project = openProject("requirements.txt" to REQUIREMENTS)
    // Offsets used below: requests.get(u) spans 0 to 15, the newline is at 15, requests.post(u)
    // spans 16 to 32 and get() spans 33 to 38.
    val file = PyFile(project, project.vFile("main.py"), "requests.get(u)\nrequests.post(u)\nget()")
    PyCallExpression(file, 0, 15, "get", listOf("requests.api.get"))
    PyCallExpression(file, 16, 32, "post", listOf("requests.api.post"))
    PyCallExpression(file, 33, 38, "get")
    val problems = project.inspect(file, PyVulnerableApiCodeInspection())
    assertEquals(listOf("requests.get"), problems.map { it.psiElement.text })
    assertEquals("Call of vulnerable API requests.api.get of dependency requests:2.19.0", problems.single().descriptionTemplate)

    // The same call, but requests is absent from these requirements, so nothing may be reported.
    val safe = loaded("requirements.txt" to "urllib3==1.26.18\n")
    val safeFile = PyFile(safe, safe.vFile("main.py"), "requests.get(u)")
    PyCallExpression(safeFile, 0, 15, "get", listOf("requests.api.get"))
    assertEquals(emptyList<Any>(), safe.inspect(safeFile, PyVulnerableApiCodeInspection()))
  }

  @Test
  fun `javascript calls into a vulnerable node_modules function are reported, others not`() {
    // lodash.js exists both inside node_modules and as a plain project folder; only the
    // node_modules copy belongs to the dependency.
    val project = loaded("package.json" to PACKAGE_JSON, "node_modules/lodash/lodash.js" to "", "lodash/lodash.js" to "")
    val template = JSFunction(JSFile(project, project.vFile("node_modules/lodash/lodash.js"), ""), "template")
    val local = JSFunction(JSFile(project, project.vFile("lodash/lodash.js"), ""), "template")
    val file = JSFile(project, project.vFile("index.js"), "")
    JSReferenceExpression(JSCallExpression(file), listOf(template))
    JSReferenceExpression(JSCallExpression(file), listOf(local))
    JSReferenceExpression(JSCallExpression(file))
    val problems = project.inspect(file, NpmVulnerableApiCodeInspection())
    // The node_modules prefix is dropped: node_modules/lodash/lodash.js with function template
    // gives lodash/lodash.js.template.
    assertEquals(listOf("Call of vulnerable API lodash/lodash.js.template of dependency lodash:4.17.20"), problems.map { it.descriptionTemplate })
  }

  @Test
  fun `go calls are reported with the way to the dependency in go mod`() {
    val project = loaded("go.mod" to GO_MOD)
    val file = GoFile(project, project.vFile("main.go"), "")
    // A method call, a function call with the same package and name, and an unresolved call;
    // single() below demands that exactly one is reported.
    GoCallExpr(file, GoMethodDescriptor("github.com/gin-gonic/gin", "Context", "File"))
    GoCallExpr(file, GoFunctionDescriptor("github.com/gin-gonic/gin", "File"))
    GoCallExpr(file, null)
    val problem = project.inspect(file, GoVulnerableCodeUsagesInspection()).single()
    problem.fixes.single().applyFix(project, problem)
    // navigated is shared by all tests, so last() takes the entry this fix added, expected at the
    // v1.6.0 text in go.mod.
    val navigated = OpenFileDescriptor.navigated.last()
    assertEquals(project.vFile("go.mod") to GO_MOD.indexOf("v1.6.0"), navigated.file to navigated.offset)
  }

  @Test
  fun `jvm calls are named a_B#run(int) and reported`() {
    val project = loaded("requirements.txt" to REQUIREMENTS)
    val file = PsiJavaFile(project, project.vFile("Main.java"), "")
    // Names take the form class#method(parameter types): only a.B#run(int) is expected, not
    // a.B#run(long) and not the unresolved call.
    PsiMethodCallExpression(file, "run", PsiMethod("run", PsiClass("a.B"), listOf("int")))
    PsiMethodCallExpression(file, "run", PsiMethod("run", PsiClass("a.B"), listOf("long")))
    PsiMethodCallExpression(file, "run", null)
    assertEquals(listOf("Call of vulnerable API a.B#run(int) of dependency requests:2.19.0"),
                 project.inspect(file, VulnerableJvmApiCodeInspection()).map { it.descriptionTemplate })
  }

  @Test
  fun `an on-the-fly run before the data came restarts highlighting once the data arrives`() {
    val project = openProject("requirements.txt" to REQUIREMENTS)
    assertFalse(VulnerableApiService.getInstance(project.modules.single()).vulnerablePathsExisted(true))
    HeadlessSynchronizationService.getInstance(project).waitForFqnVulnerabilitiesCollected()
    val restarts = DaemonCodeAnalyzer.getInstance(project).restartReasons
    // Polls up to 50 times, 100 ms apart (about 5 s in all), skipping the sleep once any restart
    // has been recorded.
    repeat(50) { if (restarts.isEmpty()) Thread.sleep(100) }
    // Exactly one, so both a missing and a repeated restart fail.
    assertEquals(1, restarts.size)
  }
}
