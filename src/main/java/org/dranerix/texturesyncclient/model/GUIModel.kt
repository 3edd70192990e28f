/*
 * Shows one texture as a 128-pixel preview over its name and links it to the rest of the app. A
 * click makes it the selected texture in RootController and fills MainViewController's preview,
 * metadata and tags. Its context menu deletes it through RootController.
 */
package org.dranerix.texturesyncclient.model

import javafx.geometry.Pos
import javafx.scene.control.Label
import javafx.scene.image.Image
import javafx.scene.layout.VBox
import org.dranerix.texturesyncclient.controller.RootController
import org.dranerix.texturesyncclient.view.mainView.MainViewController
import tornadofx.*
import java.text.SimpleDateFormat

/**
 * A texture in the FolderView: its preview and its name; a click selects it.
 */
class GUIModel(data: Texture, private val preview: Image) : VBox(5.0) {

    private val mvc = find<MainViewController>()
    private val rootc = find<RootController>()
    private val nameLabel = Label(data.name).addClass("metadata")

    /**
     * RootController.updateTexture sets this after an edit, and the setter keeps the label in
     * step.
     */
    var data = data
        set(value) {
            field = value
            nameLabel.text = value.name
        }

    init {
        alignment = Pos.CENTER
        imageview(preview) {
            fitWidth = 128.0
            fitHeight = 128.0
            isPreserveRatio = true
        }
        add(nameLabel)

        setOnMouseClicked {
            // Inside init, a plain data means the constructor parameter, so this.data is needed
            // for the handlers to see later updates.
            RootController.selectedTexture = this.data
            mvc.setPreview3DTexture(preview)
            mvc.setMeta(
                this.data.name,
                "${this.data.resolution.first} x ${this.data.resolution.second}",
                this.data.format.toString(),
                SimpleDateFormat("dd.MM.yyyy").format(this.data.addedOn.time)
            )
            mvc.setTags(this.data.tags.toList().asObservable())
            mvc.setVisibleMetaTags(true)
        }

        contextmenu {
            item("Löschen").action { rootc.deleteTexture(this@GUIModel.data) }
        }
    }
}
