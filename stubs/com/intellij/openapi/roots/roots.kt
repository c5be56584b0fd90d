// Stand-in for the host platform: the roots of a project's libraries and SDKs.
package com.intellij.openapi.roots

import com.intellij.openapi.vfs.VirtualFile

enum class OrderRootType { CLASSES }

fun interface RootProvider { fun getFiles(rootType: OrderRootType): Array<VirtualFile> }
