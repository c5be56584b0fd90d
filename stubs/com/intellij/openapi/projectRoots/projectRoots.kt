// Stand-in for the host platform: SDKs; one per module (a module service), made from the module's .venv.
package com.intellij.openapi.projectRoots

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.RootProvider
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files

class Sdk(val module: Module) {
  val rootProvider = RootProvider {
    module.rootPath.resolve(".venv/lib").toFile().listFiles().orEmpty().sorted().map { it.toPath() }
      .filter { Files.isDirectory(it.resolve("site-packages")) }.flatMap { listOf(it, it.resolve("site-packages")) }
      .mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it) }.toTypedArray()
  }
}
