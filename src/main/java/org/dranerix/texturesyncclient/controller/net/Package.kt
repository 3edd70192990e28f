/*
 * Frames every message between client and server. write and the companion's read agree on the
 * layout, so a package written on one side reads back as the same subclass on the other. The error
 * package adds a layout of its own inside the payload.
 */
package org.dranerix.texturesyncclient.controller.net

import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * A package of the TextureSync protocol: a type byte, the length of the payload as Int, the payload.
 */
abstract class Package(private val type: Int) {

    protected abstract fun payload(): ByteArray

    @Throws(IOException::class)
    fun write(output: DataOutputStream) {
        val payload = payload()
        output.writeByte(type)
        output.writeInt(payload.size)
        output.write(payload)
        // Without the flush, a buffered stream could hold the request back while the caller waits
        // for the reply.
        output.flush()
    }

    companion object {
        const val TYPE_ERROR = 0
        const val TYPE_JSON = 1
        const val TYPE_BINARY = 2

        @Throws(IOException::class)
        fun read(input: DataInputStream): Package {
            // At the end of the stream, readByte throws EOFException, which is an IOException.
            val type = input.readByte().toInt()
            val payload = ByteArray(input.readInt())
            // Example: the bytes 1, 0, 0, 0, 1, '{' are a JSON package with a one-byte payload,
            // which fails to parse and gives ConnectionInvalidJsonException.
            input.readFully(payload)
            return when (type) {
                // The first four bytes are the code, big-endian, and the rest is the message.
                TYPE_ERROR -> ErrorPackage(ByteBuffer.wrap(payload).int, String(payload, 4, payload.size - 4))
                TYPE_JSON -> try {
                    JsonPackage(JsonParser.parseString(String(payload)))
                } catch (e: JsonParseException) {
                    throw ConnectionInvalidJsonException()
                }
                TYPE_BINARY -> BinaryPackage(payload)
                else -> throw IOException("Unknown package type $type")
            }
        }
    }
}

class JsonPackage(val content: JsonElement) : Package(TYPE_JSON) {
    override fun payload() = content.toString().toByteArray()
}

class BinaryPackage(val content: ByteArray) : Package(TYPE_BINARY) {
    override fun payload() = content
}

/**
 * An error of the server: a code and a message.
 */
class ErrorPackage(val code: Int, val message: String) : Package(TYPE_ERROR) {
    override fun payload() = ByteBuffer.allocate(4).putInt(code).array() + message.toByteArray()
}
