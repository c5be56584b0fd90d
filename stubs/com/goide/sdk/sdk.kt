// Stand-in for the host platform: the Go SDK service.
package com.goide.sdk

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.nio.file.Files

class GoSdkService {
  fun isGoModule(module: Module?) = module != null && Files.isRegularFile(module.rootPath.resolve("go.mod"))

  companion object { fun getInstance(project: Project) = project.getService(GoSdkService::class.java) }
}
