package org.dranerix.texturesyncclient.controller.net

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.security.NoSuchAlgorithmException
import java.util.UUID

import javafx.scene.image.Image

import org.dranerix.texturesyncclient.model.Sha256
import org.dranerix.texturesyncclient.model.Texture

/**
 * The connection instance to a server, to send and receive packages synchronously.
 * Prop: address the InetAddress of the server.
 * Prop: port (Optional) The port to connect to. Default is 10796.
 */
class Connection(
    val address: InetAddress,
    val port: Int = 10796
) : Closeable {
    var socket: Socket? = null
    var output: DataOutputStream? = null
    var input: DataInputStream? = null

    /**
     * Returns the streams from the current open connection, otherwise it opens a new connection and returns its streams.
     * Parameters:
     * - retry: (Optional) Indicates if the call should retry once to execute inner, if an IOException occurs for the first time. Default is true.
     * - inner: Lambda function to execute with open connection streams.
     * Returns the result of inner.
     */
    @Synchronized
    @Throws(IOException::class)
    private fun <R> withStreams(retry: Boolean = true, inner: (DataInputStream, DataOutputStream) -> R): R {
        val i: DataInputStream
        val o: DataOutputStream

        //Suitable Streams already ready?
        if (socket != null && socket!!.isConnected) {
            // isConnected stays true after the peer drops the connection. A dead socket shows up
            // only as an IOException inside inner, which triggers the retry.
            i = input!!
            o = output!!
        } else {
            val sock = Socket()
            // Any blocking read fails after 10 s (10 * 1000 ms) instead of hanging the calling
            // thread.
            sock.soTimeout = 10 * 1000 // No infinite blocks (10sec)
            sock.keepAlive = true
            // A failed connect throws before the try below, so it is never retried, and the fields
            // keep their earlier values.
            sock.connect(InetSocketAddress(address, port), 1000 /* 1sec */)

            //Build Streams
            i = DataInputStream(BufferedInputStream(sock.getInputStream()))
            o = DataOutputStream(BufferedOutputStream(sock.getOutputStream()))

            //Store Streams
            input = i
            output = o
            // Stored only after connect and stream setup succeeded, so the reuse branch never sees
            // a half-built connection.
            socket = sock
        }
        //Run inner and return it's result
        return try {
            inner(i, o)
        } catch (e: IOException) {
            //Retry once on fail
            if (retry) {
                // A read that exceeds the 10 second timeout also lands here as a
                // SocketTimeoutException, so a slow server gets exactly one more attempt.
                println("Got IOException; Retry ${e.message}")
                close()
                // The whole inner runs again on a fresh socket, so its request is sent a second
                // time, even if the server already received the first. With retry = false, a
                // second IOException reaches the caller.
                withStreams(retry = false, inner = inner)
            } else {
                throw e
            }
        }
    }

    /**
     * Test the connection by sending a ping.
     */
    @Throws(IOException::class, ConnectionException::class)
    fun ping() {
        // Any JSON reply counts as a successful ping. Its content is not inspected.
        return withStreams { i, o ->
            //Send ping request
            JsonPackage(JsonObject().apply {
                add("ping", JsonObject())
            }).write(o)

            //Receive ping response
            return@withStreams when (val pkg = Package.read(i)) {
                is JsonPackage -> Unit
                is BinaryPackage -> throw ConnectionUnexpectedPacketException()
                is ErrorPackage -> throw ConnectionErrorException(pkg)
                else -> throw RuntimeException("Unreachable")
            }
        }
    }

    /**
     * Query the server for a texture.
     */
    @Throws(IOException::class, ConnectionException::class)
    fun query(query: Array<String>): Array<Texture> {
        return withStreams(inner = ConnectionQueryClosure(query))
    }

    /**
     * Queries the server for a texture by it's id.
     * id: The id of the wanted texture.
     * Returns the texture info or null, if the texture was not found.
     */
    @Throws(IOException::class, ConnectionException::class)
    fun getTextureById(id: UUID): Texture? {
        return withStreams { i, o ->
            JsonPackage(JsonObject().apply {
                add("get_texture", JsonObject().apply {
                    addProperty("id", id.toString())
                })
            }).write(o)

            return@withStreams when (val pkg = Package.read(i)) {
                is JsonPackage -> {
                    // A JSON null body means the texture does not exist, and the caller gets null
                    // instead of an exception.
                    if (pkg.content.isJsonNull) {
                        null
                    } else {
                        try {
                            // Malformed texture JSON is reported as
                            // ConnectionInvalidJsonException, not as a Gson exception.
                            Gson().fromJson(pkg.content, InternalTexture::class.java).toTexture()
                        } catch (e: JsonSyntaxException) {
                            throw ConnectionInvalidJsonException()
                        }
                    }
                }
                is BinaryPackage -> throw ConnectionUnexpectedPacketException()
                is ErrorPackage -> throw ConnectionErrorException(pkg)
                else -> throw RuntimeException("Unreachable")
            }
        }
    }

    /**
     * Queries the server for a texture by it's name.
     * Returns the texture info or null, if the texture was not found.
     */
    @Throws(IOException::class, ConnectionException::class)
    fun getTextureByName(name: String): Texture? {
        return withStreams { i, o ->
            JsonPackage(JsonObject().apply {
                add("get_texture", JsonObject().apply {
                    addProperty("name", name)
                })
            }).write(o)

            return@withStreams when (val pkg = Package.read(i)) {
                is JsonPackage -> {
                    if (pkg.content.isJsonNull) {
                        null
                    } else {
                        try {
                            Gson().fromJson(pkg.content, InternalTexture::class.java).toTexture()
                        } catch (e: JsonSyntaxException) {
                            throw ConnectionInvalidJsonException()
                        }
                    }
                }
                is BinaryPackage -> throw ConnectionUnexpectedPacketException()
                is ErrorPackage -> throw ConnectionErrorException(pkg)
                else -> throw RuntimeException("Unreachable")
            }
        }
    }

    /**
     * Queries the server for the raw texture data by it's hash.
     * Returns the raw data of the texture.
     */
    @Throws(IOException::class, ConnectionException::class)
    fun getTextureFile(hash: Sha256): ByteArray {
        return withStreams { i, o ->
            JsonPackage(JsonObject().apply {
                add("get_texture_file", JsonObject().apply {
                    addProperty("texture_hash", hash.toString())
                })
            }).write(o)

            // File contents must arrive as a binary package. A JSON reply here is a protocol
            // violation.
            return@withStreams when (val pkg = Package.read(i)) {
                is JsonPackage -> throw ConnectionUnexpectedPacketException()
                is BinaryPackage -> pkg.content
                is ErrorPackage -> throw ConnectionErrorException(pkg)
                else -> throw RuntimeException("Unreachable")
            }
        }
    }

    /**
     * Queries the server for a JPEG-preview image by it's hash.
     * Returns the JavaFX image representation of the downloaded image.
     */
    @Throws(IOException::class, ConnectionException::class)
    fun getTexturePreview(hash: Sha256): Image {
        return withStreams { i, o ->
            JsonPackage(JsonObject().apply {
                add("get_texture_preview", JsonObject().apply {
                    addProperty("texture_hash", hash.toString())
                    // The JPEG format requested here matches the "JPEG-preview" promised by this
                    // method's contract.
                    addProperty("desired_format", "jpeg")
                })
            }).write(o)

            return@withStreams when (val pkg = Package.read(i)) {
                is JsonPackage -> throw ConnectionUnexpectedPacketException()
                is BinaryPackage -> Image(ByteArrayInputStream(pkg.content))
                is ErrorPackage -> throw ConnectionErrorException(pkg)
                else -> throw RuntimeException("Unreachable")
            }
        }
    }

    /**
     * Uploads, replaces or deletes a texture at the server.
     * Parameters:
     * - old: The texture that will be replaced. If the texture should only be uploaded, this can be null.
     * - texture: The new texture object that will be uploaded. If the texture should only be deleted, this can be null.
     * - image: The raw data of the texture that will be replaced or uploaded.
     * If the texture data doesn't change or the texture should only be deleted, this can be null.
     */
    @Throws(IOException::class, ConnectionException::class, IllegalArgumentException::class)
    private fun replaceTexture(old: Texture?, texture: Texture?, image: ByteArray?) {
        // The closure receives this connection as well as the streams, since one replace may need
        // more than a single request/response pair.
        withStreams(inner = ConnectionReplaceTextureClosure(this, old, texture, image))
    }

    /**
     * Uploads a new texture to the server.
     * texture: The new texture object that will be uploaded.
     * image: The raw data of the texture that will be uploaded.
     */
    @Throws(IOException::class, ConnectionException::class, IllegalArgumentException::class, NoSuchAlgorithmException::class)
    fun uploadTexture(texture: Texture, image: ByteArray) {
        // The hash is checked before any network traffic, so a mismatch never opens a connection.
        if (texture.textureHash != Sha256(image)) {
            throw IllegalArgumentException("Sha256 of Image does not Match with Texture.")
        }
        // A null old marks this as a fresh upload rather than a replacement.
        return replaceTexture(null, texture, image)
    }

    /**
     * Updates and uploades an existing texture to the server.
     * old: The existing texture object that will be replaced.
     * texture: The new texture object that will be uploaded.
     * image: The raw data of the new texture that will be uploaded.
     */
    @Throws(IOException::class, ConnectionException::class, IllegalArgumentException::class, NoSuchAlgorithmException::class)
    fun updateTexture(old: Texture, texture: Texture, image: ByteArray) {
        if (texture.textureHash != Sha256(image)) {
            throw IllegalArgumentException("Sha256 of Image does not Match with Texture.")
        }
        return replaceTexture(old, texture, image)
    }

    /**
     * Deletes a texture locally and at the server.
     * Can't be undone.
     */
    @Throws(IOException::class, ConnectionException::class, IllegalArgumentException::class)
    fun deleteTexture(texture: Texture) = replaceTexture(texture, null, null)

    /**
     * Closes the connection; an IOException while closing is ignored.
     */
    @Throws(IOException::class)
    override fun close() {
        try {
            // Closing the buffered output flushes pending bytes first. If that flush fails, the
            // catch still drops all three fields.
            output?.close()
            output = null

            input?.close()
            input = null

            socket?.close()
            socket = null
        } catch (e: IOException) {
            // The streams are broken: drop them with the socket, so the next call opens a new connection
            output = null
            // Fields are nulled even on failure, so the next withStreams call always opens a new
            // connection.
            input = null
            socket?.close()
            socket = null
        }
    }
}
