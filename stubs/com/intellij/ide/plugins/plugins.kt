// Stand-in for the host platform: reads the plug-in's META-INF/plugin.xml the way the host does.
package com.intellij.ide.plugins

import org.w3c.dom.Element
import org.w3c.dom.NodeList

object PluginXml {
  // read once into plain values: the DOM is not safe to share between threads
  private val entries by lazy {
    val stream = javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml") ?: error("META-INF/plugin.xml is not on the class path")
    val root = stream.use { javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
    root.getElementsByTagName("extensions").elements().flatMap { extensions ->
      extensions.childNodes.elements().map { element ->
        "${extensions.getAttribute("defaultExtensionNs")}.${element.tagName}" to
          element.attributes.let { attributes -> (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue } }
      }
    }
  }

  private fun extensions(qualifiedName: String) = entries.filter { it.first == qualifiedName }.map { it.second }

  fun implementationClasses(qualifiedName: String) =
    extensions(qualifiedName).map { Class.forName(it["implementation"] ?: it["implementationClass"] ?: it["factoryClass"]) }

  fun registryDefault(key: String): String? = extensions("com.intellij.registryKey").firstOrNull { it["key"] == key }?.get("defaultValue")

  private fun NodeList.elements() = (0 until length).map { item(it) }.filterIsInstance<Element>()
}
