// Stand-in for the host platform: reads the plug-in's META-INF/plugin.xml the way the host does.
package com.intellij.ide.plugins

import org.w3c.dom.Element
import org.w3c.dom.NodeList

object PluginXml {
  private val root by lazy {
    val stream = javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml") ?: error("META-INF/plugin.xml is not on the class path")
    stream.use { javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
  }

  private fun extensions(qualifiedName: String) = root.getElementsByTagName("extensions").elements().flatMap { extensions ->
    extensions.childNodes.elements().filter { "${extensions.getAttribute("defaultExtensionNs")}.${it.tagName}" == qualifiedName }
  }

  fun implementationClasses(qualifiedName: String) = extensions(qualifiedName).map {
    Class.forName(it.getAttribute("implementation").ifEmpty { it.getAttribute("implementationClass") })
  }

  fun registryDefault(key: String): String? =
    extensions("com.intellij.registryKey").firstOrNull { it.getAttribute("key") == key }?.getAttribute("defaultValue")

  private fun NodeList.elements() = (0 until length).map { item(it) }.filterIsInstance<Element>()
}
