// Stand-in for the host platform: side effects are always allowed here.
package com.intellij.model

object SideEffectGuard {
  enum class EffectType { PROJECT_MODEL }
  /**
   * Never throws in this stub, while the platform throws where side effects are forbidden.
   */
  fun checkSideEffectAllowed(effectType: EffectType) {}
}
