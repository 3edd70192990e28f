/*
 * Drives the main window through ordered steps against one StubServer that holds two textures
 * uploaded before the app starts. The steps cover the automatic connection, searching, selecting,
 * editing, exporting and deleting. PER_CLASS keeps the server, the connection and RootController's
 * selection across the steps, and each step relies on the ones before it.
 */
package org.dranerix.texturesyncclient

import javafx.scene.input.KeyCode
import org.dranerix.texturesyncclient.controller.RootController
import org.dranerix.texturesyncclient.controller.net.Connection
import org.dranerix.texturesyncclient.controller.net.png
import org.dranerix.texturesyncclient.controller.net.texture
import org.dranerix.texturesyncclient.model.GUIModel
import org.dranerix.texturesyncclient.view.mainView.MainView
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.io.TempDir
import org.testfx.api.FxRobot
import org.testfx.api.FxToolkit
import stub.StubServer
import tornadofx.*
import java.io.File
import java.net.InetAddress

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class MainWindowTest : FxRobot() {
    private val server = StubServer()
    private val con = Connection(InetAddress.getLoopbackAddress())
    private val brickImage = png(8, 4)
    private val brick = texture("Red Brick", brickImage, "wall", "red")
    private val grass = texture("Grass", png(4, 4), "floor")
    private val mv by lazy { find<MainView>() }

    /**
     * Sorted so the order of the server's answers does not matter. Every child is expected to be a
     * GUIModel.
     */
    private fun thumbnails() = mv.folderView.root.children.map { (it as GUIModel).data.name }.sorted()

    @BeforeAll
    fun start() {
        // Uploaded before the app starts, so they are on the server when it connects.
        con.uploadTexture(brick, brickImage)
        con.uploadTexture(grass, png(4, 4))
        FxToolkit.registerPrimaryStage()
        FxToolkit.setupApplication { Main() }
    }

    @AfterAll
    fun stop() = server.close()

    @Test
    @Order(1)
    fun connectsByItselfToTheServerOnThisMachine() {
        waitUntil { currentView() is MainView }
    }

    @Test
    @Order(2)
    fun searchChipsFilterTheThumbnails() {
        clickOn(mv.cvSearch).write("wall").type(KeyCode.ENTER)
        // Only Red Brick has the tag wall.
        waitUntil { thumbnails() == listOf("Red Brick") }
        interact { mv.cvSearch.chips.clear() }
        waitUntil { thumbnails() == listOf("Grass", "Red Brick") }
    }

    @Test
    @Order(3)
    fun aClickShowsTheTexture() {
        clickOn("Red Brick")
        val dv = mv.detailView
        // "8 x 4" comes from the resolution set by texture(), which here matches png(8, 4).
        assertEquals(listOf("Red Brick", "8 x 4", "PNG"), listOf(dv.nameInfo.text, dv.resolutionInfo.text, dv.formatInfo.text))
        assertEquals(listOf("wall", "red"), dv.cvTags.chips)
        assertTrue(dv.metadataPanel.isVisible)
    }

    @Test
    @Order(4)
    fun editsAreSentToTheServer() {
        val dv = mv.detailView
        // Control+A selects the old name, so typing replaces it.
        clickOn(dv.nameInfo).push(KeyCode.CONTROL, KeyCode.A).write("Old Brick")
        interact { dv.cvTags.chips.add("old") }
        clickOn(dv.btnSubmit)
        // Read at once without waiting, so the submit is expected to finish its server call within
        // the click.
        val held = con.getTextureById(brick.id)!!
        assertEquals("Old Brick", held.name)
        assertEquals(listOf("wall", "red", "old"), held.tags.toList())
        // The thumbnail shows the new name through GUIModel's data setter, without a new search.
        assertEquals(listOf("Grass", "Old Brick"), thumbnails())
    }

    @Test
    @Order(5)
    fun exportWritesTheUploadedFile(@TempDir dir: File) {
        // The selection is the edited brick: set by the click in step 3 and replaced by
        // updateTexture in step 4.
        find<RootController>().exportTexture(RootController.selectedTexture!!, dir)
        assertArrayEquals(brickImage, File(dir, "Old Brick.png").readBytes())
    }

    @Test
    @Order(6)
    fun deleteRemovesTheTexture() {
        // Deleting Grass still clears the selection, so the metadata panel must be hidden.
        rightClickOn("Grass").clickOn("Löschen")
        assertNull(con.getTextureById(grass.id))
        assertEquals(listOf("Old Brick"), thumbnails())
        assertFalse(mv.detailView.metadataPanel.isVisible)
    }
}
