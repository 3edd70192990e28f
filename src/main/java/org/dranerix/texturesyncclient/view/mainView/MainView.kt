/*
 * Builds the main window: an anchor pane holding a stretched border pane, with the detail view on
 * the right and a search chip field above a scrollable folder view in the centre, plus a floating
 * import button. User actions go to MainViewController: search chip changes, the import button or
 * Ctrl+I, and Ctrl+E export. Any edit in the detail view reveals its submit button, which saves
 * the tags and hides itself again.
 */
package org.dranerix.texturesyncclient.view.mainView

import com.jfoenix.controls.JFXButton
import com.jfoenix.controls.JFXChipView
import javafx.event.EventHandler
import javafx.geometry.Insets
import javafx.scene.layout.AnchorPane
import javafx.scene.layout.Background
import javafx.scene.layout.BackgroundFill
import javafx.scene.layout.CornerRadii
import javafx.scene.paint.Paint
import tornadofx.*

class MainView : View("TextureSync") {
    val cvSearch: JFXChipView<String> = JFXChipView()
    private val btnImport = JFXButton("+")
    val folderView: FolderView = find()
    val detailView = find<DetailView>()
    internal val mvc:MainViewController by inject()


    override val root = anchorpane {
        background = Background(BackgroundFill(Paint.valueOf("#2b2b2b"), CornerRadii.EMPTY, Insets.EMPTY))
        // The stage size is read only once, at construction, so later window resizes rely on the
        // anchor constraints instead.
        prefWidth = FX.primaryStage.width
        prefHeight = FX.primaryStage.height

        borderpane {

            right = detailView.root

            center = vbox {
                add(cvSearch)
                scrollpane {
                    style = "-fx-background-color:transparent;"
                    isFitToWidth = true
                    isFitToHeight = true

                    add(folderView.root)
                }
            }

            // All four anchors at zero make the border pane fill the anchor pane and resize with
            // it.
            anchorpaneConstraints {
                topAnchor = 0
                bottomAnchor = 0
                rightAnchor = 0
                leftAnchor = 0
            }
        }

        //floating action button
        add(btnImport)



        style {
            cvSearch.promptText = "Suche"
            cvSearch.paddingAll = 5.0
            cvSearch.minHeight = 65.0
            cvSearch.style = "-fx-background-color: #53585b; -fx-text-inner-color: #b15b2e;"

            btnImport.buttonType = JFXButton.ButtonType.RAISED
            btnImport.styleClass.add("jfx-floating-action-button")
            // The button is added after the border pane, so it draws on top of it, pinned 5 px
            // from the bottom-right corner.
            btnImport.anchorpaneConstraints {
                bottomAnchor = 5
                rightAnchor = 5
            }
        }

        // search chips are passed on to the controller
        cvSearch.chips.onChange {
            // The whole current chip list is sent on every change, so removing the last chip sends
            // an empty list.
            mvc.cvSearchAction(cvSearch.chips)
        }
        btnImport.onAction = EventHandler { mvc.btnImportAction() }


        // any edit in the detail view shows the submit button
        detailView.cvTags.chips.onChange {
            detailView.btnSubmit.isVisible = true
        }
        detailView.nameInfo.textProperty().onChange {
            detailView.btnSubmit.isVisible = true
        }
        // updateTags runs before the button is hidden; if it throws, the button stays visible.
        detailView.btnSubmit.onAction = EventHandler {
            mvc.updateTags()
            detailView.btnSubmit.isVisible = false
        }


        //Shortcuts
        shortcut("Ctrl+I") { mvc.btnImportAction() }
        shortcut("Ctrl+E") { mvc.scExport() }
    }

}
