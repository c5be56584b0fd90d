// Stand-in for the host platform: intention preview results.
package com.intellij.codeInsight.intention.preview

class IntentionPreviewInfo {
  companion object { val EMPTY = IntentionPreviewInfo() }
}
