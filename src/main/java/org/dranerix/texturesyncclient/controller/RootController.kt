/*
 * Links the views to the server Connection. initConnection opens and pings the connection and
 * shows MainView, and the other methods use it to query, edit, export, delete and import textures
 * and then update the views. The selected texture sits in the companion object, which it shares
 * with GUIModel: GUIModel sets it on a click, updateTexture reads it and deleteTexture clears it.
 */
package org.dranerix.texturesyncclient.controller

import javafx.collections.ObservableList
import javafx.scene.image.Image
import org.dranerix.texturesyncclient.controller.net.Connection
import org.dranerix.texturesyncclient.model.GUIModel
import org.dranerix.texturesyncclient.model.Sha256
import org.dranerix.texturesyncclient.model.Texture
import org.dranerix.texturesyncclient.model.TextureFormat
import org.dranerix.texturesyncclient.view.importView.ImportView
import org.dranerix.texturesyncclient.view.mainView.FolderView
import org.dranerix.texturesyncclient.view.mainView.MainView
import org.dranerix.texturesyncclient.view.mainView.MainViewController
import org.dranerix.texturesyncclient.view.startupView.StartupView
import tornadofx.*
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Calendar
import java.util.UUID
import javax.imageio.ImageIO

class RootController : Controller() {

    private val mvc: MainViewController by inject()
    /**
     * Set only after a successful ping. Before that, every method but initConnection throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var con: Connection

    /**
     * Connects to the server name; a blank name (the automatic attempt) means the server on this machine.
     * On success the MainView is shown, otherwise the reason is printed.
     */
    fun initConnection(name: String) {
        try {
            val address = when {
                // This check must come first, because isBlank is also true for "". A name of
                // spaces only, such as " ", picks the loopback address.
                name.isEmpty() -> throw UnknownHostException("Keine Server-Adresse eingegeben")
                name.isBlank() -> InetAddress.getLoopbackAddress()
                else -> InetAddress.getByName(name)
            }
            val connection = Connection(address)
            // Only a server that answers the ping replaces con.
            connection.ping()
            con = connection
            // View changes belong on the JavaFX application thread, so they are queued there.
            runLater {
                switchStartupToMain()
                mvc.setVisibleMetaTags(false)
            }
        } catch (e: Exception) {
            println("Keine Verbindung zum Server \"$name\": $e")
        }
    }

    /**
     * Queries the server and adds a GUIModel for each texture found.
     */
    fun queryElements(tags: ObservableList<String>) {
        for (texture in con.query(tags.toTypedArray())) {
            // One preview request per result, made on the calling thread before the element is
            // queued for the FX thread.
            val preview = con.getTexturePreview(texture.textureHash)
            runLater { mvc.addElement(GUIModel(texture, preview)) }
        }
    }

    /**
     * Sends the selected texture with a new name and new tags.
     */
    fun updateTexture(name: String, tags: Array<String>) {
        val old = selectedTexture ?: return
        val texture = old.copy(name = name, tags = tags)
        con.updateTexture(old, texture, con.getTextureFile(old.textureHash))
        selectedTexture = texture
        // Only the thumbnail with the same id gets the new data. Its setter renames the label
        // without a new query.
        find<FolderView>().root.children.filterIsInstance<GUIModel>().find { it.data.id == texture.id }?.data = texture
    }

    fun exportTexture(texture: Texture) {
        chooseDirectory("Exportieren nach")?.let { exportTexture(texture, it) }
    }

    fun exportTexture(texture: Texture, directory: File) {
        // Example: a PNG texture named "Old Brick" becomes "Old Brick.png", and an existing file
        // of that name is overwritten.
        File(directory, "${texture.name}.${texture.format.name.lowercase()}")
            .writeBytes(con.getTextureFile(texture.textureHash))
    }

    fun deleteTexture(texture: Texture) {
        // The server call comes first, so if it throws, the view and the selection stay as they
        // were.
        con.deleteTexture(texture)
        mvc.removeTextureFromView(texture)
        selectedTexture = null
        mvc.setPreview3DTexture(Image("icons/TextureSync_Icon_256x256.jpeg"))
        mvc.setVisibleMetaTags(false)
    }

    /**
     * Uploads the image file as a new texture; throws, with a message for the user, when it can't.
     */
    fun importTexture(file: File, name: String, tags: Array<String>) {
        // Checked before the file is read, so an empty name is reported even when the file is bad
        // too.
        require(name.isNotEmpty()) { "Bitte einen Namen eingeben" }
        val image = file.readBytes()
        val input = ImageIO.createImageInputStream(ByteArrayInputStream(image))
        val reader = ImageIO.getImageReaders(input).asSequence().firstOrNull()
        // The names are matched ignoring case, so a reader named "png" finds PNG. No reader means
        // a null name, which matches nothing.
        val format = TextureFormat.values().find { it.name.equals(reader?.formatName, true) }
            ?: throw IllegalArgumentException("Keine PNG- oder JPEG-Datei")
        // Never null here, since a format can only be found through a reader.
        reader!!.input = input
        val texture = Texture(
            UUID.randomUUID(), name, tags, format, Pair(reader.getWidth(0), reader.getHeight(0)),
            Calendar.getInstance(), Sha256(image)
        )
        con.uploadTexture(texture, image)
    }

    companion object {
        var selectedTexture: Texture? = null

        fun switchStartupToMain() = find<StartupView>().replaceWith(MainView::class)

        fun switchMainToImport() = find<MainView>().replaceWith(ImportView::class)

        fun switchImportToMain() = find<ImportView>().replaceWith(MainView::class)
    }
}
