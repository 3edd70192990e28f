/*
 * Runs an import through the window against a StubServer. Two failing attempts must each leave the
 * server empty, and then a PNG must arrive with the given name, tags, size and hash.
 */
package org.dranerix.texturesyncclient

import org.dranerix.texturesyncclient.controller.net.Connection
import org.dranerix.texturesyncclient.controller.net.png
import org.dranerix.texturesyncclient.model.Sha256
import org.dranerix.texturesyncclient.view.importView.ImportView
import org.dranerix.texturesyncclient.view.mainView.MainView
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.testfx.api.FxRobot
import org.testfx.api.FxToolkit
import stub.StubServer
import tornadofx.*
import java.io.File
import java.net.InetAddress

class ImportTest : FxRobot() {

    @Test
    fun importsAnImageFileAsANewTexture(@TempDir dir: File) = StubServer().use {
        val file = File(dir, "moss.png").apply { writeBytes(png(6, 3)) }
        val con = Connection(InetAddress.getLoopbackAddress())
        FxToolkit.registerPrimaryStage()
        FxToolkit.setupApplication { Main() }
        waitUntil { currentView() is MainView }
        clickOn("+")
        val iv = find<ImportView>()
        assertEquals(iv, currentView())

        // This path is a text file and no name is given yet, so the name check must be the one
        // that fails.
        clickOn(iv.tfFilePath).write(File(dir, "notes.txt").apply { writeText("moss") }.path)
        interact { iv.cvTags.chips.addAll("green", "soft") }
        clickOn(iv.btnImport)
        waitUntil { iv.labelStatus.text == "Bitte einen Namen eingeben" }
        // An empty query lists every texture here, since the stub's all over no terms is true.
        assertEquals(0, con.query(arrayOf()).size)

        clickOn(iv.tfName).write("Moss")
        clickOn(iv.btnImport)
        waitUntil { iv.labelStatus.text == "Keine PNG- oder JPEG-Datei" }
        assertEquals(0, con.query(arrayOf()).size)

        // Set inside interact because the field belongs to the FX thread. The name and tags stay
        // from before.
        interact { iv.tfFilePath.text = file.path }
        clickOn(iv.btnImport)
        waitUntil { currentView() is MainView }
        val moss = con.getTextureByName("Moss")!!
        assertEquals(listOf("green", "soft"), moss.tags.toList())
        // The size is read from the PNG itself: 6 x 3, as written by png(6, 3).
        assertEquals(Pair(6, 3), moss.resolution)
        assertEquals(Sha256(file.readBytes()), moss.textureHash)
    }
}
