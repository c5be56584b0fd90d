// Stand-in for the host platform: reads the plug-in's META-INF/plugin.xml the way the host does.
package com.intellij.ide.plugins

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object PluginXml {
  private val root: Element by lazy {
    val stream = PluginXml::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")
                 ?: error("META-INF/plugin.xml is not on the class path")
    stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
  }

  /** The elements registered under the qualified extension point name, e.g. "com.intellij.localInspection". */
  fun extensions(qualifiedName: String): List<Element> =
    root.getElementsByTagName("extensions").elements().flatMap { extensions ->
      val ns = extensions.getAttribute("defaultExtensionNs")
      extensions.childNodes.let { nodes -> (0 until nodes.length).map { nodes.item(it) } }
        .filterIsInstance<Element>().filter { "$ns.${it.tagName}" == qualifiedName }
    }

  fun implementationClasses(qualifiedName: String): List<Class<*>> = extensions(qualifiedName).map {
    Class.forName(it.getAttribute("implementation").ifEmpty { it.getAttribute("implementationClass") })
  }

  fun registryDefault(key: String): String? =
    extensions("com.intellij.registryKey").firstOrNull { it.getAttribute("key") == key }?.getAttribute("defaultValue")

  private fun org.w3c.dom.NodeList.elements() = (0 until length).map { item(it) as Element }
}
