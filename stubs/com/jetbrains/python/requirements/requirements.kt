// Stand-in for the host platform: the requirements.txt file and its parser.
package com.jetbrains.python.requirements

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.*
import com.jetbrains.python.packaging.requirement.PyRequirementRelation
import com.jetbrains.python.requirements.psi.*
import com.jetbrains.python.requirements.psi.impl.*

private val LINE_WITHOUT_COMMENT = Regex("""(?md)^(?:[^\n#]|(?<=\S)#)*""")
private val NAME = Regex("""\s*([A-Za-z0-9](?:[A-Za-z0-9._-]*[A-Za-z0-9])?)(?:\[[^\]]*])?""")
private val CLAUSE = Regex("""\s*(===|~=|==|!=|<=|>=|<|>)\s*([^\s,;#]+)(\s*,)?""")

class RequirementsFile(project: Project, virtualFile: VirtualFile?, text: String) : PsiFileBase(project, virtualFile, text) {
  val requirements get() = children.filterIsInstance<NameReqImpl>()

  init {
    LINE_WITHOUT_COMMENT.findAll(text).forEach { parseLine(it.value.trimEnd(), it.range.first) }
  }

  private fun parseLine(line: String, offset: Int) {
    // Lines that are not a plain requirement, such as -r options or URLs, get no node here; the
    // plug-in's parser builds elements for them too.
    val nameMatch = NAME.matchAt(line, 0) ?: return
    val clauses = generateSequence(CLAUSE.matchAt(line, nameMatch.range.last + 1)) { it.groups[3]?.run { CLAUSE.matchAt(line, range.last + 1) } }.toList()
    if (line.substring((clauses.lastOrNull() ?: nameMatch).range.last + 1).trimStart().let { it.isNotEmpty() && it[0] !in ";@" }) return
    val name = nameMatch.groups[1]!!
    val req = NameReqImpl(this, offset + name.range.first, offset + line.length, name.value)
    if (clauses.isEmpty()) return
    val spec = Versionspec(req, offset + clauses[0].groups[1]!!.range.first, offset + clauses.last().groups[2]!!.range.last + 1)
    for (clause in clauses) {
      val (op, version) = clause.groups[1]!! to clause.groups[2]!!.range
      val one = VersionOne(spec, offset + op.range.first, offset + version.last + 1, PyRequirementRelation.entries.first { it.presentableText == op.value })
      VersionStmt(one, offset + version.first, one.endOffset)
    }
  }
}
