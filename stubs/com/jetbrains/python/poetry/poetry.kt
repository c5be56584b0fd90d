// Stand-in for the host platform: Poetry support of the Python plug-in.
package com.jetbrains.python.poetry

const val POETRY_LOCK = "poetry.lock"
