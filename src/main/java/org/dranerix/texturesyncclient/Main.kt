/*
 * Starts the TornadoFX app on StartupView with the stylesheet loaded, and once the stage is up
 * asks StartupViewController for the automatic server connection attempt.
 */
package org.dranerix.texturesyncclient

import javafx.stage.Stage
import org.dranerix.texturesyncclient.view.startupView.StartupView
import org.dranerix.texturesyncclient.view.startupView.StartupViewController
import tornadofx.*

class Main : App(StartupView::class) {

    init {
        importStylesheet("/style.css")
    }

    override fun start(stage: Stage) {
        super.start(stage)
        // the automatic connection attempt
        find<StartupViewController>().initConnection()
    }
}

fun main(args: Array<String>) {
    launch<Main>(args)
}
