// Stand-in for the host platform: a virtual file system over real files.
package com.intellij.openapi.vfs

import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

class VirtualFile(private val nioPath: Path) {
  val path: String get() = nioPath.toString().replace('\\', '/')
  val name: String get() = nioPath.fileName?.toString() ?: path
  val isValid: Boolean get() = Files.exists(nioPath)
  val isDirectory: Boolean get() = Files.isDirectory(nioPath)
  val parent: VirtualFile? get() = nioPath.parent?.let(::VirtualFile)
  val children: Array<VirtualFile>
    get() = if (isDirectory) Files.list(nioPath).use { s -> s.sorted().map(::VirtualFile).toList().toTypedArray() } else emptyArray()
  val inputStream: InputStream get() = Files.newInputStream(nioPath)

  fun exists(): Boolean = isValid
  fun toNioPath(): Path = nioPath
  fun findChild(name: String): VirtualFile? = nioPath.resolve(name).takeIf { Files.exists(it) }?.let(::VirtualFile)
  fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)

  override fun equals(other: Any?): Boolean = other is VirtualFile && other.nioPath == nioPath
  override fun hashCode(): Int = nioPath.hashCode()
  override fun toString(): String = "file://$path"
}

fun VirtualFile.findDirectory(relativePath: String): VirtualFile? =
  toNioPath().resolve(relativePath).takeIf { Files.isDirectory(it) }?.let(::VirtualFile)

class LocalFileSystem {
  fun findFileByNioFile(path: Path): VirtualFile? = path.toAbsolutePath().normalize().takeIf { Files.exists(it) }?.let(::VirtualFile)
  fun findFileByPath(path: String): VirtualFile? = findFileByNioFile(Path.of(path))
  fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)

  companion object {
    private val instance = LocalFileSystem()
    @JvmStatic
    fun getInstance(): LocalFileSystem = instance
  }
}
