/*
 * Checks that the app stays on StartupView while no server answers, both on the automatic attempt
 * and for an unknown host, and moves to MainView once a StubServer is up. It also holds the view
 * and wait helpers that the other UI tests use.
 */
package org.dranerix.texturesyncclient

import javafx.scene.input.KeyCode
import org.dranerix.texturesyncclient.view.mainView.MainView
import org.dranerix.texturesyncclient.view.startupView.StartupView
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.testfx.api.FxRobot
import org.testfx.api.FxToolkit
import org.testfx.util.WaitForAsyncUtils.waitFor
import stub.StubServer
import tornadofx.*
import java.util.concurrent.TimeUnit

/** The view the window shows now. */
fun currentView(): UIComponent? = FX.primaryStage.scene.root.uiComponent()

/**
 * Throws a TimeoutException if the condition is not true within 20 seconds.
 */
fun waitUntil(condition: () -> Boolean) = waitFor(20, TimeUnit.SECONDS, condition)

class StartupTest : FxRobot() {

    @Test
    fun staysOnStartupViewUntilAServerAnswers() {
        FxToolkit.registerPrimaryStage()
        FxToolkit.setupApplication { Main() }
        val sv = find<StartupView>()
        // no server: the automatic attempt fails
        waitUntil { !sv.spinnerStatus.isVisible }
        assertEquals(sv, currentView())

        // Names under .invalid never resolve.
        clickOn(sv.tfServerIP).write("no-such-host.invalid").type(KeyCode.ENTER)
        waitUntil { !sv.spinnerStatus.isVisible }
        assertEquals(sv, currentView())
        assertEquals("", sv.tfServerIP.text)

        StubServer().use {
            clickOn(sv.tfServerIP).write("localhost").type(KeyCode.ENTER)
            waitUntil { currentView() is MainView }
        }
    }
}
