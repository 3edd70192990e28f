/*
 * Tests Connection directly against a StubServer on a free port. One path uploads, queries, reads,
 * renames and deletes a texture. The other checks how bad input and server errors come back as
 * exceptions or null. The helpers png and texture are also used by the UI tests.
 */
package org.dranerix.texturesyncclient.controller.net

import org.dranerix.texturesyncclient.model.Sha256
import org.dranerix.texturesyncclient.model.Texture
import org.dranerix.texturesyncclient.model.TextureFormat
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows
import stub.StubServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.net.InetAddress
import java.util.Calendar
import java.util.UUID
import javax.imageio.ImageIO

/** Writes a PNG of one colour, as a texture file for the tests. */
fun png(width: Int, height: Int): ByteArray {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    // Only this pixel is set and the others stay black. Images of different sizes give different
    // bytes and therefore different hashes.
    image.setRGB(0, 0, 0xb15b2e)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

fun texture(name: String, image: ByteArray, vararg tags: String) =
    Texture(UUID.randomUUID(), name, arrayOf(*tags), TextureFormat.PNG, Pair(8, 4), Calendar.getInstance(), Sha256(image))

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConnectionTest {
    // Port 0 lets the system pick a free port, which is then passed to Connection.
    private val server = StubServer(0)
    private val con = Connection(InetAddress.getLoopbackAddress(), server.port)

    @AfterAll
    fun stop() {
        con.close()
        server.close()
    }

    @Test
    fun textureGoesUpAndIsFoundUpdatedAndDeleted() {
        val image = png(8, 4)
        val brick = texture("Red Brick", image, "wall", "red")
        con.ping()
        con.uploadTexture(brick, image)

        // "WALL" matches the tag wall only when case is ignored, and "brick" matches only as part
        // of the name. Every term must match, so "blue" in the next line gives nothing.
        assertEquals(listOf(brick.id), con.query(arrayOf("WALL", "brick")).map { it.id })
        assertEquals(0, con.query(arrayOf("wall", "blue")).size)
        val found = con.getTextureById(brick.id)!!
        assertEquals(listOf("Red Brick", "wall,red", "PNG", "(8, 4)", brick.textureHash.toString()),
            listOf(found.name, found.tags.joinToString(","), found.format.name, found.resolution.toString(), found.textureHash.toString()))
        assertEquals(brick.addedOn.timeInMillis, found.addedOn.timeInMillis)
        assertEquals(brick.id, con.getTextureByName("Red Brick")!!.id)
        assertArrayEquals(image, con.getTextureFile(brick.textureHash))
        // The stub scales previews down only above 128 pixels, so this one keeps the width of 8.
        assertEquals(8.0, con.getTexturePreview(brick.textureHash).width)

        val renamed = brick.copy(name = "Old Brick")
        con.updateTexture(found, renamed, image)
        assertEquals("Old Brick", con.getTextureById(brick.id)!!.name)
        con.deleteTexture(renamed)
        assertNull(con.getTextureById(brick.id))
    }

    @Test
    fun errorPaths() {
        val image = png(2, 2)
        val stone = texture("Stone", image)
        // These bytes are not the ones stone's hash was made from. Both calls must fail without
        // storing stone, since the upload two lines on must succeed.
        assertThrows<IllegalArgumentException> { con.uploadTexture(stone, png(3, 3)) }
        assertThrows<IllegalArgumentException> { con.updateTexture(stone, stone, png(3, 3)) }
        con.uploadTexture(stone, image)
        // the server holds the texture already: "old" is not what it holds
        val e = assertThrows<ConnectionErrorException> { con.uploadTexture(stone, image) }
        // ConnectionErrorException puts the code into its message, as in "Server error 409: ...".
        assertTrue(e.message!!.contains("409"))
        assertThrows<ConnectionErrorException> { con.getTextureFile(Sha256(png(5, 5))) }
        assertNull(con.getTextureById(UUID.randomUUID()))
        assertNull(con.getTextureByName("Nothing"))
        // Type 1, then a length of 1 in four big-endian bytes, then a lone '{'.
        val badJson = DataInputStream(ByteArrayInputStream(byteArrayOf(Package.TYPE_JSON.toByte(), 0, 0, 0, 1, '{'.code.toByte())))
        assertThrows<ConnectionInvalidJsonException> { Package.read(badJson) }
        // the output broke with a request in its buffer: the retry must open a new connection
        con.socket!!.shutdownOutput()
        con.ping()
    }
}
