/*
 * Lays out a detail side panel as a vertical form: a 3D texture preview, a grid of metadata rows,
 * a tag chip editor and a full-width submit button. The controls are public properties, so other
 * code can fill or read them directly. They are initialized before root, so the form builder adds
 * nodes that already exist. The init block gives the preview a default icon texture.
 */
package org.dranerix.texturesyncclient.view.mainView

import com.jfoenix.controls.JFXButton
import com.jfoenix.controls.JFXChipView
import com.jfoenix.controls.JFXTextField
import javafx.geometry.Insets
import javafx.geometry.Orientation
import javafx.scene.image.Image
import javafx.scene.layout.Background
import javafx.scene.layout.BackgroundFill
import javafx.scene.layout.CornerRadii
import javafx.scene.paint.Paint
import tornadofx.*

class DetailView : View() {

    val preview = Preview3D()
    val cvTags = JFXChipView<String>()
    // The name is a text field and so can be edited, while resolution, format and date are
    // read-only labels.
    val nameInfo = JFXTextField().addClass("metadata")
    val resolutionInfo = label().addClass("metadata")
    val formatInfo = label().addClass("metadata")
    val dateInfo = label().addClass("metadata")
    val btnSubmit = JFXButton("Ändern").addClass("btn-blue")
    val metadataPanel = gridpane {
        row {
            label("Name ").addClass("metadata")
            add(nameInfo)
        }
        row {
            label("Auflösung ").addClass("metadata")
            add(resolutionInfo)
        }
        row {
            label("Format ").addClass("metadata")
            add(formatInfo)
        }
        row {
            label("Einfügedatum ").addClass("metadata")
            add(dateInfo)
        }
    }

    override val root = form {
        minWidth = 250.0
        background = Background(BackgroundFill(Paint.valueOf("#3a3a3a"), CornerRadii.EMPTY, Insets.EMPTY))
        fieldset(labelPosition = Orientation.VERTICAL) {
            field {
                vbox(7) {
                    add(preview)
                }
            }
            field {
                add(metadataPanel)
            }
            field {
                // Keeps room for the tag chips even when there are no tags.
                minHeight = 155.0
                add(cvTags)
            }
            field {
                add(btnSubmit)
            }
        }
    }

    init {
        preview.setTexture(Image("icons/TextureSync_Icon_256x256.jpeg"))
        btnSubmit.useMaxWidth = true
    }
}
