// Stand-in for the host platform: uv support of the Python plug-in.
package com.jetbrains.python.uv

const val UV_LOCK = "uv.lock"
