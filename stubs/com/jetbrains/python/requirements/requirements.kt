// Stand-in for the host platform: the requirements.txt file and its parser.
package com.jetbrains.python.requirements

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiFileBase
import com.jetbrains.python.requirements.psi.VersionOne
import com.jetbrains.python.requirements.psi.VersionStmt
import com.jetbrains.python.requirements.psi.Versionspec
import com.jetbrains.python.requirements.psi.impl.NameReqImpl

private val NAME = Regex("""[A-Za-z0-9](?:[A-Za-z0-9._-]*[A-Za-z0-9])?""")
private val CLAUSE = Regex("""\s*(===|~=|==|!=|<=|>=|<|>)\s*([^\s,;#]+)""")
private val COMMA = Regex("""\s*,""")

/**
 * One [NameReqImpl] per `name[extras] op version, ...` line; comments, blank lines, option lines (`-r`, `-e`, `--...`)
 * and lines that are not a package requirement (e.g. URLs) are skipped.
 */
class RequirementsFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  init {
    var lineStart = 0
    for (rawLine in text.split('\n')) {
      parseLine(rawLine, lineStart)
      lineStart += rawLine.length + 1
    }
  }

  /** The requirement lines, in file order. */
  val requirements: List<NameReqImpl> get() = children.filterIsInstance<NameReqImpl>()

  private fun parseLine(rawLine: String, offset: Int) {
    val comment = Regex("""(^|\s)#""").find(rawLine)?.range?.last ?: rawLine.length
    val line = rawLine.substring(0, comment).trimEnd()
    val start = line.indexOfFirst { !it.isWhitespace() }
    if (start < 0 || line[start] == '-') return
    val name = NAME.matchAt(line, start) ?: return
    var pos = name.range.last + 1
    if (line.startsWith("[", pos)) pos = line.indexOf(']', pos).takeIf { it >= 0 }?.plus(1) ?: return
    val clauses = mutableListOf<MatchResult>()
    while (true) {
      val clause = CLAUSE.matchAt(line, pos) ?: break
      clauses += clause
      pos = clause.range.last + 1
      pos = COMMA.matchAt(line, pos)?.let { it.range.last + 1 } ?: break
    }
    val rest = line.substring(pos).trimStart()
    if (rest.isNotEmpty() && rest[0] != ';' && rest[0] != '@') return
    val req = NameReqImpl(this, offset + start, offset + line.length, name.value)
    if (clauses.isEmpty()) return
    val spec = Versionspec(req, offset + clauses.first().groups[1]!!.range.first, offset + clauses.last().range.last + 1)
    for (clause in clauses) {
      val op = clause.groups[1]!!
      val version = clause.groups[2]!!
      val one = VersionOne(spec, offset + op.range.first, offset + version.range.last + 1, op.value)
      VersionStmt(one, offset + version.range.first, offset + version.range.last + 1)
    }
  }
}
