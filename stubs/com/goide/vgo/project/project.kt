// Stand-in for the host platform: a Go module dependency of a project.
package com.goide.vgo.project

import com.intellij.openapi.vfs.VirtualFile

class VgoDependency(val importPath: String, val version: String?, val root: VirtualFile?)
