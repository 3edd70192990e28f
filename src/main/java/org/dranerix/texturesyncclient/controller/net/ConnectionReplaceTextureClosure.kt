/*
 * Sends a replace_texture request with the old and the new texture, each as JSON null when absent,
 * and answers at most one request of the server for the file by sending image. It then reads the
 * final reply: JSON counts as success and its content is not read, while a binary reply or an
 * error becomes a ConnectionException.
 */
package org.dranerix.texturesyncclient.controller.net

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.dranerix.texturesyncclient.model.Texture
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * Replaces old by texture at the server; sends image when the server asks for the file.
 */
internal class ConnectionReplaceTextureClosure(
    private val connection: Connection,
    private val old: Texture?,
    private val texture: Texture?,
    private val image: ByteArray?
) : (DataInputStream, DataOutputStream) -> Unit {
    override fun invoke(i: DataInputStream, o: DataOutputStream) {
        JsonPackage(JsonObject().apply {
            add("replace_texture", JsonObject().apply {
                add("old", Gson().toJsonTree(old?.let { InternalTexture(it) }))
                add("new", Gson().toJsonTree(texture?.let { InternalTexture(it) }))
            })
        }).write(o)

        var pkg = Package.read(i)
        // A reply counts as a file request only if it is a JSON object with a get_texture_file
        // key. Anything else goes straight to the checks below.
        if (pkg is JsonPackage && pkg.content.isJsonObject && pkg.content.asJsonObject.has("get_texture_file")) {
            if (image == null) {
                // the server waits for the file: this connection can't be used any more
                connection.close()
                throw IllegalArgumentException("The server asks for the file, but there is no image.")
            }
            BinaryPackage(image).write(o)
            pkg = Package.read(i)
        }

        when (pkg) {
            is JsonPackage -> Unit
            is BinaryPackage -> throw ConnectionUnexpectedPacketException()
            is ErrorPackage -> throw ConnectionErrorException(pkg)
            else -> throw RuntimeException("Unreachable")
        }
    }
}
