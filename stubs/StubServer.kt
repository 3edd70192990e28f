// Stand-in for the TextureSync server (not part of the client): keeps textures and files in memory
// and answers the commands of the client's Connection, in the client's package framing.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import org.dranerix.texturesyncclient.controller.net.BinaryPackage
import org.dranerix.texturesyncclient.controller.net.ErrorPackage
import org.dranerix.texturesyncclient.controller.net.JsonPackage
import org.dranerix.texturesyncclient.controller.net.Package
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class StubServer(port: Int = 10796) : AutoCloseable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val textures = LinkedHashMap<String, JsonObject>()
    private val files = HashMap<String, ByteArray>()
    val port get() = server.localPort

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) {
                    socket.use {
                        val i = DataInputStream(it.getInputStream().buffered())
                        val o = DataOutputStream(it.getOutputStream().buffered())
                        try {
                            while (true) answer(Package.read(i) as JsonPackage, i, o).write(o)
                        } catch (e: IOException) {
                        }
                    }
                }
            }
        }
    }

    override fun close() = server.close()

    @Synchronized
    private fun answer(request: JsonPackage, i: DataInputStream, o: DataOutputStream): Package {
        val (command, args) = request.content.asJsonObject.entrySet().first()
        val arg = args as? JsonObject ?: JsonObject()
        fun string(key: String) = arg[key]?.takeIf { it.isJsonPrimitive }?.asString
        return when (command) {
            "ping" -> JsonPackage(JsonObject())
            "query" -> JsonPackage(JsonArray().apply {
                val query = arg["query"].asJsonArray.map { it.asString.lowercase() }
                textures.values.filter { t ->
                    val tags = t["tags"].asJsonArray.map { it.asString.lowercase() }
                    query.all { it in tags || it in t["name"].asString.lowercase() }
                }.forEach { add(it) }
            })
            "get_texture" -> JsonPackage(textures.values.firstOrNull {
                it["id"].asString == string("id") || it["name"].asString == string("name")
            } ?: JsonNull.INSTANCE)
            "get_texture_file" -> files[string("texture_hash")]?.let { BinaryPackage(it) } ?: ErrorPackage(404, "No such file")
            "get_texture_preview" -> files[string("texture_hash")]?.let { BinaryPackage(preview(it)) } ?: ErrorPackage(404, "No such file")
            "replace_texture" -> replace(arg["old"], arg["new"], i, o)
            else -> ErrorPackage(400, "Unknown command $command")
        }
    }

    private fun replace(old: JsonElement, new: JsonElement, i: DataInputStream, o: DataOutputStream): Package {
        val id = (if (new.isJsonNull) old else new).asJsonObject["id"].asString
        if ((textures[id] ?: JsonNull.INSTANCE) != old) return ErrorPackage(409, "Old texture does not match")
        if (new.isJsonNull) {
            textures.remove(id)
        } else {
            val hash = new.asJsonObject["texture_hash"].asString
            if (hash !in files) {
                JsonPackage(JsonObject().apply {
                    add("get_texture_file", JsonObject().apply { addProperty("texture_hash", hash) })
                }).write(o)
                files[hash] = (Package.read(i) as? BinaryPackage ?: return ErrorPackage(400, "File expected")).content
            }
            textures[id] = new.asJsonObject
        }
        return JsonPackage(JsonObject())
    }

    /** A JPEG of the stored file, scaled down to at most 128 pixels a side. */
    private fun preview(file: ByteArray): ByteArray {
        val image = ImageIO.read(ByteArrayInputStream(file))
        val scale = minOf(1.0, 128.0 / maxOf(image.width, image.height))
        val w = maxOf(1, (image.width * scale).toInt())
        val h = maxOf(1, (image.height * scale).toInt())
        val small = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        small.createGraphics().drawImage(image, 0, 0, w, h, null)
        return ByteArrayOutputStream().also { ImageIO.write(small, "jpeg", it) }.toByteArray()
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 10796)
    println("TextureSync stand-in server listening on 127.0.0.1:${server.port}")
    Thread.currentThread().join()
}
