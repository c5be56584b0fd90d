// Stand-in for the host platform: registry values from a system property of the same key, else plugin.xml's default.
package com.intellij.openapi.util.registry

import com.intellij.ide.plugins.PluginXml
import java.util.MissingResourceException

object Registry {
  private fun value(key: String): String? = System.getProperty(key) ?: PluginXml.registryDefault(key)

  @JvmStatic
  fun stringValue(key: String): String = value(key) ?: throw MissingResourceException("Registry key $key is not set", "Registry", key)

  @JvmStatic
  fun intValue(key: String, defaultValue: Int): Int = value(key)?.toIntOrNull() ?: defaultValue

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = value(key)?.toBooleanStrictOrNull() ?: defaultValue
}
