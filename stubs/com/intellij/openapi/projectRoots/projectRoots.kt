// Stand-in for the host platform: SDKs; one per module (a module service), made from the module's .venv.
package com.intellij.openapi.projectRoots

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.RootProvider
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files

class Sdk(val module: Module) {
  /** Class roots: each existing `<module>/.venv/lib/<any>/site-packages` and its parent, read on each call. */
  val rootProvider = RootProvider {
    val lib = module.rootPath.resolve(".venv/lib")
    if (!Files.isDirectory(lib)) return@RootProvider emptyArray()
    Files.list(lib).use { it.sorted().toList() }.filter { Files.isDirectory(it.resolve("site-packages")) }
      .flatMap { listOf(it, it.resolve("site-packages")) }.mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it) }.toTypedArray()
  }
}
