// Stand-in for the host platform: intention preview results.
package com.intellij.codeInsight.intention.preview

open class IntentionPreviewInfo {
  companion object {
    @JvmField
    val EMPTY: IntentionPreviewInfo = IntentionPreviewInfo()
  }
}
