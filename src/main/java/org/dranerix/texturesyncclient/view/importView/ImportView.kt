/*
 * Builds the import form: a file path with a chooser button, a name, tag chips, and Back and
 * Import buttons, under a status label. The controls are public fields so ImportViewController and
 * the tests can read and set them. The buttons only hand over to that controller.
 */
package org.dranerix.texturesyncclient.view.importView

import com.jfoenix.controls.JFXButton
import com.jfoenix.controls.JFXChipView
import com.jfoenix.controls.JFXTextField
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.control.Label
import javafx.scene.layout.Background
import javafx.scene.layout.BackgroundFill
import javafx.scene.layout.CornerRadii
import javafx.scene.paint.Paint
import tornadofx.*

/**
 * Import View of TextureSync.
 * The user picks an image file, gives it a name and tags and imports it as a new texture.
 */
class ImportView : View("TextureSync") {

    val labelStatus = Label("Textur importieren")
    val tfFilePath = JFXTextField()
    val btnFileChooser = JFXButton("Datei wählen")
    val tfName = JFXTextField()
    val cvTags = JFXChipView<String>()
    val btnImport = JFXButton("Importieren")
    val btnBack = JFXButton("Zurück")
    // inject is lazy, so the controller is created at the first button press. By then this view
    // exists, and the controller's find<ImportView>() gets this instance.
    private val ivc: ImportViewController by inject()

    override val root = borderpane {
        minWidth = 1000.0
        minHeight = 500.0
        background = Background(BackgroundFill(Paint.valueOf("#2b2b2b"), CornerRadii.EMPTY, Insets.EMPTY))
        center = vbox(20) {
            maxWidth = 350.0
            alignment = Pos.CENTER
            add(labelStatus)
            label("Datei").addClass("metadata")
            hbox(10) {
                add(tfFilePath)
                add(btnFileChooser)
            }
            label("Name").addClass("metadata")
            add(tfName)
            label("Tags").addClass("metadata")
            add(cvTags)
            hbox(10) {
                alignment = Pos.CENTER
                add(btnBack)
                add(btnImport)
            }
        }
        // The block runs once while root is built, and its statements set styles and properties on
        // the child controls directly.
        style {
            labelStatus.style = "-fx-font: 20px Verdana; -fx-text-fill: #2b7bbb;"
            tfFilePath.promptText = "Bild (PNG oder JPEG)"
            // Lets the path field take the spare width of its row beside the button.
            tfFilePath.hgrow = javafx.scene.layout.Priority.ALWAYS
            cvTags.minHeight = 100.0
            cvTags.style = "-fx-background-color: #53585b;"
            listOf(tfFilePath, tfName).forEach { it.style = "-fx-text-inner-color: #b15b2e;" }
            listOf(btnFileChooser, btnImport, btnBack).forEach { it.addClass("btn-blue") }
        }

        btnFileChooser.setOnAction { ivc.btnFileChooserAction() }
        btnImport.setOnAction { ivc.btnImportAction() }
        btnBack.setOnAction { ivc.btnBackAction() }
    }
}
