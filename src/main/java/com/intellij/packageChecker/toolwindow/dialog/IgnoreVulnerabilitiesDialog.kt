/*
 * Shows a modeless dialog in which the user picks a reason for ignoring the vulnerabilities of one
 * package in one module. The combo box and the free-text area in createCenterPanel both write into
 * the shared reasonIgnoring field, so whichever control changed last decides the reason.
 * doOKAction then reads that field and falls back to the not-exploitable title when it is blank.
 * It records the ignore through ignoreVulnerability and asks the project's dependencies model to
 * refresh so other views pick up the change.
 */
package com.intellij.packageChecker.toolwindow.dialog

import com.intellij.CommonBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsSafe
import com.intellij.packageChecker.PackageCheckerBundle.message
import com.intellij.packageChecker.model.Package
import com.intellij.packageChecker.model.simplifiedCoordinates
import com.intellij.packageChecker.model.impl.ProjectDependenciesModelImpl
import com.intellij.packageChecker.service.ignoreVulnerability
import com.intellij.packageChecker.service.IgnoreReason
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows
import org.jetbrains.annotations.Nls

import javax.swing.JComponent

class IgnoreVulnerabilitiesDialog(
    private val project: Project,
    private val pkg: Package,
    private val moduleName: String
) : DialogWrapper(project, null, false, IdeModalityType.MODELESS, true) {

    /**
     * Starts empty and is changed only by the two controls' change handlers, so it stays empty if
     * the user presses OK without changing either control.
     */
    private var reasonIgnoring: @Nls String = ""

    init {
        title = message("ignoreVulnerabilities.dialog.title")
        cancelButtonText = CommonBundle.getCancelButtonText()
        okButtonText = message("ignoreVulnerabilities.dialog.ignore")
        // Builds the dialog content through createCenterPanel; it comes after the assignments
        // above so the title and button texts are already set when the UI is created.
        init()
    }

    override fun doOKAction() {
        // The dialog is closed first; the ignore is recorded and the model refreshed after that.
        super.doOKAction()
        // Blank covers both an untouched combo box and a text area holding only spaces; for
        // example "  " becomes the not-exploitable title.
        if (reasonIgnoring.isBlank()) {
            reasonIgnoring = IgnoreReason.NOT_EXPLOITABLE.title.get()
        }
        ignoreVulnerability(project, pkg, moduleName, reasonIgnoring)
        // Refreshes the dependencies model so that the newly ignored package is reflected in the
        // views built from it.
        project.service<ProjectDependenciesModelImpl>().refresh(project)
    }

    @NlsSafe
    override fun createCenterPanel(): JComponent {
        return panel {
            // Drives the visibility of the two free-text rows below; it is true only while the
            // selected reason is the "other" one.
            val isOtherReason = AtomicBooleanProperty(false)
            row {
                label(message("ignoreVulnerabilities.dialog.packageTitle"))
                label(pkg.simplifiedCoordinates())
            }.layout(RowLayout.PARENT_GRID)
            row {
                label(message("ignoreVulnerabilities.dialog.reasonTitle"))
                comboBox(IgnoreReason.localizedReasons())
                    .onChanged {
                        reasonIgnoring = it.item
                        // Compares localized titles, so "other" is recognised by its display
                        // string; choosing it sets reasonIgnoring to that title until the user
                        // types.
                        isOtherReason.set(reasonIgnoring == IgnoreReason.OTHER.title.get())
                        if (!isOtherReason.get()) {
                            // shrink the dialog back once the free-text reason rows are hidden
                            ApplicationManager.getApplication().invokeLater({
                                validate()
                                pack()
                            }, project.disposed)
                        }
                    }
            }.layout(RowLayout.PARENT_GRID)
            row {
                label(message("ignoreVulnerabilities.dialog.describeReason"))
            }.visibleIf(isOtherReason).layout(RowLayout.PARENT_GRID)
            row {
                textArea()
                    .onChanged {
                        // Overwrites the combo box's title with the typed text; selecting a
                        // different combo reason afterwards replaces the text again.
                        reasonIgnoring = it.text
                    }
                    .rows(5)
                    .align(AlignX.FILL)
            }.visibleIf(isOtherReason)
        }
    }

}
