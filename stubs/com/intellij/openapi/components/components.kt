// Stand-in for the host platform: light services created on first use per application, project or module.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.*

annotation class Service(vararg val value: Level) { enum class Level { PROJECT } }

abstract class ComponentManager {
  val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val services = HashMap<Class<*>, Any>()
  @Volatile var isDisposed = false
    private set

  /**
   * Creates any requested class on first use, whether registered or not; the platform gives only
   * declared services.
   */
  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    serviceClass.cast(services.getOrPut(serviceClass) {
      val scope = CoroutineScope::class.java
      val constructor = serviceClass.declaredConstructors.sortedByDescending { it.parameterCount }
        .first { c -> c.parameterTypes.all { it == scope || it.isInstance(this) } }
      constructor.isAccessible = true
      constructor.newInstance(*constructor.parameterTypes.map { if (it == scope) coroutineScope else this }.toTypedArray())
    })
  }

  fun dispose() {
    isDisposed = true
    coroutineScope.cancel()
  }
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
