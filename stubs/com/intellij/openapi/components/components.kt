// Stand-in for the host platform: light services created on first use per application, project or module.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

abstract class ComponentManager {
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val services = LinkedHashMap<Class<*>, Any>()

  @Volatile
  var isDisposed: Boolean = false
    private set

  /** Creates the service with the first constructor whose parameters this container can fill. */
  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    services[serviceClass]?.let { return serviceClass.cast(it) }
    val constructor = serviceClass.declaredConstructors.sortedByDescending { it.parameterCount }.first { c ->
      c.parameterTypes.all { it.isInstance(this) || it == CoroutineScope::class.java }
    }
    constructor.isAccessible = true
    val args = constructor.parameterTypes.map { if (it == CoroutineScope::class.java) coroutineScope else this }
    serviceClass.cast(constructor.newInstance(*args.toTypedArray())).also { services[serviceClass] = it }
  }

  private val extensions = HashMap<String, List<Any>>()

  /** The instances of what plugin.xml registers under the extension point, made once per container. */
  fun extensionInstances(qualifiedName: String): List<Any> = synchronized(services) {
    extensions.getOrPut(qualifiedName) {
      com.intellij.ide.plugins.PluginXml.implementationClasses(qualifiedName).map { getService(it) }
    }
  }

  open fun dispose() {
    isDisposed = true
    coroutineScope.cancel()
  }
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
