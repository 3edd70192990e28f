/*
 * Supplies an empty flow pane with a dark background. Its 5-pixel gaps and 10-pixel padding space
 * out the children other code adds, which wrap into rows as the width allows.
 */
package org.dranerix.texturesyncclient.view.mainView

import javafx.geometry.Insets
import javafx.scene.layout.Background
import javafx.scene.layout.BackgroundFill
import javafx.scene.layout.CornerRadii
import javafx.scene.paint.Paint
import tornadofx.*

class FolderView : View("FolderView") {
    override val root = flowpane {
        hgap = 5.0
        vgap = 5.0
        paddingAll = 10.0
        background = Background(BackgroundFill(Paint.valueOf("#2b2b2b"), CornerRadii.EMPTY, Insets.EMPTY))
    }
}
