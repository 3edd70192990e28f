/*
 * Handles ImportView's buttons. It fills the path from a file chooser, runs the import in the
 * background and then either returns to MainView or shows the failure, and returns to MainView on
 * Back.
 */
package org.dranerix.texturesyncclient.view.importView

import javafx.stage.FileChooser
import org.dranerix.texturesyncclient.controller.RootController
import tornadofx.*
import java.io.File

/**
 * Controller for ImportView.
 */
class ImportViewController : Controller() {

    private val iv: ImportView = find<ImportView>()
    private val rootc: RootController = find<RootController>()

    fun btnFileChooserAction() {
        val filter = FileChooser.ExtensionFilter("PNG oder JPEG", "*.png", "*.jpg", "*.jpeg")
        // Cancelling gives an empty list, and the field then keeps its text.
        chooseFile("Textur wählen", arrayOf(filter)).firstOrNull()?.let { iv.tfFilePath.text = it.path }
    }

    fun btnImportAction() {
        val file = File(iv.tfFilePath.text)
        val name = iv.tfName.text
        // The values are read on the FX thread before the background task starts.
        val tags = iv.cvTags.chips.toTypedArray()
        runAsync {
            rootc.importTexture(file, name, tags)
        } ui {
            iv.labelStatus.text = "Textur importieren"
            RootController.switchImportToMain()
        } fail {
            // Shows messages such as "Bitte einen Namen eingeben". An exception without a message
            // shows its toString.
            iv.labelStatus.text = it.message ?: it.toString()
        }
    }

    fun btnBackAction() {
        RootController.switchImportToMain()
    }
}
