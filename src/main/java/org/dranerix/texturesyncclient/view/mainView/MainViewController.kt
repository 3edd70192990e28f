/*
 * Connects the main view's widgets to RootController. Results flow in through this class: elements
 * go to the folder pane, and texture, metadata and tags go to the detail panel. User actions
 * (search, import, export, tag edits) flow out to RootController. The allowUpdate flag links
 * setTags and updateTags, so replacing tags from code does not send a texture update back.
 */
package org.dranerix.texturesyncclient.view.mainView

import javafx.collections.ObservableList
import javafx.scene.image.Image
import org.dranerix.texturesyncclient.controller.RootController
import org.dranerix.texturesyncclient.model.GUIModel
import org.dranerix.texturesyncclient.model.Texture
import tornadofx.Controller

class MainViewController : Controller() {
    private val mv = find<MainView>()
    private val rootc = find<RootController>()
    private val folderView = mv.folderView.root
    private val preview = mv.detailView.preview
    private val cvTags = mv.detailView.cvTags
    /**
     * Starts false, so updateTags does nothing until setTags has run at least once.
     */
    private var allowUpdate = false

    fun addElement(element: GUIModel) {

        folderView.children.add(element)
    }


    fun setPreview3DTexture(img: Image) {
        preview.setTexture(img)
    }

    fun setMeta(name: String, res: String, format: String, date: String) {
        val detailView = mv.detailView
        detailView.nameInfo.text = name
        detailView.formatInfo.text = format
        detailView.resolutionInfo.text = res
        detailView.dateInfo.text = date
    }

    fun setTags(chips: ObservableList<String>) {
        // updateTags returns early while this is false, so the clear and addAll below cannot
        // trigger an update of the texture.
        allowUpdate = false
        cvTags.chips.clear()
        cvTags.chips.addAll(chips)
        allowUpdate = true
    }

    fun getTags(): ObservableList<String> = cvTags.chips

    fun updateTags() {
        if (allowUpdate) {
            println("Tags changed")
            // The displayed name is used as the texture key, paired with every current chip as its
            // tag list.
            rootc.updateTexture(
                mv.detailView.nameInfo.text,
                cvTags.chips.toTypedArray()
            )
        }
    }


    fun cvSearchAction(tags: ObservableList<String>) {
        folderView.children.clear()
        // The search control stays disabled until the background query finishes; the ui block
        // re-enables it on the FX thread.
        mv.cvSearch.isDisable = true
        setPreview3DTexture(Image("icons/TextureSync_Icon_256x256.jpeg"))
        // The selection is cleared together with the preview reset, so scExport does nothing until
        // a new texture is selected.
        RootController.selectedTexture = null
        runAsync { rootc.queryElements(tags) } ui {
            mv.cvSearch.isDisable = false
        }
    }

    fun btnImportAction() {
        RootController.switchMainToImport()
    }

    fun removeTextureFromView(data: Texture) {
        folderView.children
            .stream()
            .filter { (it as GUIModel).data.id == data.id }
            .findAny()
            .ifPresent { folderView.children.remove(it) }
    }

    fun setVisibleMetaTags(visible: Boolean) {
        if (visible) {
            mv.detailView.metadataPanel.isVisible = true
            // The submit button is hidden in both branches.
            mv.detailView.btnSubmit.isVisible = false
            cvTags.isVisible = true
        } else {
            mv.detailView.metadataPanel.isVisible = false
            mv.detailView.btnSubmit.isVisible = false
            cvTags.isVisible = false
        }
    }

    fun scExport() {
        RootController.selectedTexture?.let {
            rootc.exportTexture(it)
        }
    }
}
