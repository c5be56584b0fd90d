// Stand-in for the host platform: Swing components.
package com.intellij.ui.components

import javax.swing.JTextArea

class JBTextArea : JTextArea()
