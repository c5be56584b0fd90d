// Stand-in for the host platform: a virtual file system over real files.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

class VirtualFile(private val nioPath: Path) {
  val path get() = nioPath.toString().replace('\\', '/')
  val name get() = nioPath.fileName?.toString() ?: path
  /**
   * Checks the disk on each call; the platform's VirtualFile stays valid until a VFS refresh
   * notices the deletion.
   */
  val isValid get() = Files.exists(nioPath)
  val isDirectory get() = Files.isDirectory(nioPath)
  val inputStream get() = Files.newInputStream(nioPath)
  fun exists() = isValid
  fun toNioPath() = nioPath
  fun findChild(name: String) = nioPath.resolve(name).takeIf { Files.exists(it) }?.let(::VirtualFile)
  override fun equals(other: Any?) = other is VirtualFile && other.nioPath == nioPath
  override fun hashCode() = nioPath.hashCode()
  override fun toString() = "file://$path"
}

fun VirtualFile.findDirectory(relativePath: String) = toNioPath().resolve(relativePath).takeIf { Files.isDirectory(it) }?.let(::VirtualFile)

class LocalFileSystem {
  fun findFileByNioFile(path: Path) = path.toAbsolutePath().normalize().takeIf { Files.exists(it) }?.let(::VirtualFile)
  fun findFileByPath(path: String) = findFileByNioFile(Path.of(path))
  companion object { fun getInstance() = LocalFileSystem() }
}
