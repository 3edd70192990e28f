/*
 * Builds the dark startup screen: a status label, a spinner and a server-address field with a
 * connect button, stacked in the centre. The view holds no connection logic. Clicking the button
 * or pressing Enter in the field passes the typed text to StartupViewController.btnConnectAction.
 * That controller then locks and restores these public widgets around each attempt.
 */
package org.dranerix.texturesyncclient.view.startupView

import com.jfoenix.controls.JFXButton
import com.jfoenix.controls.JFXSpinner
import com.jfoenix.controls.JFXTextField
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.control.Label
import javafx.scene.input.KeyCode
import javafx.scene.layout.Background
import javafx.scene.layout.BackgroundFill
import javafx.scene.layout.CornerRadii
import javafx.scene.paint.Paint
import tornadofx.*

/**
 * Startup View of TextureSync.
 * Shows the connection status; the user can enter a server address to connect to.
 */
class StartupView : View("TextureSync") {

    // Public so StartupViewController can swap this text while an attempt runs and reset it
    // afterwards.
    val labelStatus = Label("Verbindung zum Server einrichten")
    val spinnerStatus = JFXSpinner()
    val tfServerIP = JFXTextField()
    val btnConnect = JFXButton("Manuell Verbinden")
    // Resolved lazily through TornadoFX injection, so the controller is first looked up when the
    // button is pressed or Enter is typed.
    private val svc: StartupViewController by inject()

    override val root = borderpane {
        minWidth = 1000.0
        minHeight = 500.0
        background = Background(BackgroundFill(Paint.valueOf("#2b2b2b"), CornerRadii.EMPTY, Insets.EMPTY))
        center = vbox (50) {
            maxWidth = 350.0
            alignment = Pos.CENTER
            add(labelStatus)
            add(spinnerStatus)

            vbox (10){
                alignment = Pos.CENTER
                label("Server-Adresse") {
                    style = "-fx-font: 15px Verdana; -fx-text-fill: #2b7bbb;"
                }
                add(tfServerIP)
                add(btnConnect)
            }
        }
        style {
            // The spinner starts hidden; startConnectionUI shows it only while a connection
            // attempt is in progress.
            spinnerStatus.isVisible = false
            labelStatus.style = "-fx-font: 20px Verdana; -fx-text-fill: #2b7bbb;"
            btnConnect.style = "-fx-button-type: RAISED; -fx-background-color: #3c3f41; -fx-text-fill: #2b7bbb;"
            tfServerIP.style {
                textFill = Paint.valueOf("#b15b2e")
                alignment = Pos.BASELINE_CENTER
            }
        }

        btnConnect.setOnAction {
            svc.btnConnectAction(tfServerIP.text)
        }

        // Enter repeats the button's action, so both paths hand over the field's raw, untrimmed
        // text.
        tfServerIP.setOnKeyPressed {
            if (it.code == KeyCode.ENTER) {
                svc.btnConnectAction(tfServerIP.text)
            }
        }
    }
}
