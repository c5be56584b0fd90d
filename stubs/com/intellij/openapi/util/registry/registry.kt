// Stand-in for the host platform: registry values from a system property of the same key, else plugin.xml's default.
package com.intellij.openapi.util.registry

object Registry {
  private fun value(key: String) = System.getProperty(key) ?: com.intellij.ide.plugins.PluginXml.registryDefault(key)
  fun stringValue(key: String) = value(key) ?: throw java.util.MissingResourceException("Registry key $key is not set", "Registry", key)
  fun intValue(key: String, defaultValue: Int) = value(key)?.toIntOrNull() ?: defaultValue
  fun `is`(key: String, defaultValue: Boolean) = value(key)?.toBooleanStrictOrNull() ?: defaultValue
}
