// Stand-in for the host platform: the requirements.txt file and its parser.
package com.jetbrains.python.requirements

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiFileBase
import com.jetbrains.python.requirements.psi.*
import com.jetbrains.python.requirements.psi.impl.NameReqImpl

private val NAME = Regex("""[A-Za-z0-9](?:[A-Za-z0-9._-]*[A-Za-z0-9])?""")
private val CLAUSE = Regex("""\s*(===|~=|==|!=|<=|>=|<|>)\s*([^\s,;#]+)(\s*,)?""")

/** One [NameReqImpl] per `name[extras] op version, ...` line; option lines (`-r`, `-e`, ...), URLs and comments are skipped. */
class RequirementsFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  val requirements get() = children.filterIsInstance<NameReqImpl>()

  init {
    var offset = 0
    for (rawLine in text.split('\n')) {
      parseLine(rawLine, offset)
      offset += rawLine.length + 1
    }
  }

  private fun parseLine(rawLine: String, offset: Int) {
    val line = rawLine.substring(0, Regex("""(^|\s)#""").find(rawLine)?.range?.last ?: rawLine.length).trimEnd()
    val start = line.indexOfFirst { !it.isWhitespace() }
    if (start < 0 || line[start] == '-') return
    val name = NAME.matchAt(line, start) ?: return
    var pos = name.range.last + 1
    if (line.startsWith("[", pos)) pos = line.indexOf(']', pos).takeIf { it >= 0 }?.plus(1) ?: return
    val clauses = mutableListOf<MatchResult>()
    do {
      val clause = CLAUSE.matchAt(line, pos) ?: break
      clauses += clause
      pos = clause.range.last + 1
    } while (clause.groups[3] != null)
    if (line.substring(pos).trimStart().let { it.isNotEmpty() && it[0] !in ";@" }) return
    val req = NameReqImpl(this, offset + start, offset + line.length, name.value)
    if (clauses.isEmpty()) return
    val spec = Versionspec(req, offset + clauses.first().groups[1]!!.range.first, offset + clauses.last().groups[2]!!.range.last + 1)
    for (clause in clauses) {
      val op = clause.groups[1]!!
      val version = clause.groups[2]!!.range
      VersionStmt(VersionOne(spec, offset + op.range.first, offset + version.last + 1, op.value), offset + version.first, offset + version.last + 1)
    }
  }
}
