/*
 * Runs connection attempts for the startup screen. Each attempt locks the form and shows the
 * spinner, then calls RootController.initConnection on a background thread. The form is restored
 * on the JavaFX thread afterwards.
 */
package org.dranerix.texturesyncclient.view.startupView

import org.dranerix.texturesyncclient.controller.RootController
import tornadofx.*

/**
 * Controller for StartupView. 
 */
class StartupViewController : Controller() {

    private val sv: StartupView = find<StartupView>()
    private val rootc: RootController = find<RootController>()

    fun initConnection() {
        println("init StartupViewController")
        startConnectionUI()
        runAsync {
            rootc.initConnection(" ")
        } ui {
            endConnectionUI()
        }
    }

    fun setServerAddress(address: String){
        sv.tfServerIP.isFocusTraversable = false
    }

    fun btnConnectAction(name: String) {
        startConnectionUI()
        // The blocking call runs off the JavaFX thread. The ui block then runs on the JavaFX
        // thread only after initConnection returns normally.
        runAsync {
            rootc.initConnection(name)
        } ui {
            endConnectionUI()
        }
    }

    // UI während Verbindungsversuch zum Server
    private fun startConnectionUI(){
        sv.labelStatus.text = "Verbinden ..."
        sv.tfServerIP.isEditable = false
        sv.btnConnect.isDisable = true
        sv.spinnerStatus.isVisible = true
    }
    
    private fun endConnectionUI(){
        sv.spinnerStatus.isVisible = false
        sv.labelStatus.text = "Verbindung zum Server einrichten"
        sv.tfServerIP.isEditable = true
        sv.btnConnect.isDisable = false
        // The field is emptied after every finished attempt, so the address typed last is not
        // kept.
        sv.tfServerIP.clear()
    }
}
