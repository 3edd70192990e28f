package org.dranerix.texturesyncclient.controller.net

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import org.dranerix.texturesyncclient.model.Texture
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * Sends a query and receives the matching textures.
 */
internal class ConnectionQueryClosure(val query: Array<String>) : (DataInputStream, DataOutputStream) -> Array<Texture> {
    override fun invoke(i: DataInputStream, o: DataOutputStream): Array<Texture> {
        JsonPackage(JsonObject().apply {
            add("query", ConnectionQueryClosure1x1(this@ConnectionQueryClosure)())
        }).write(o)

        return when (val pkg = Package.read(i)) {
            is JsonPackage -> {
                try {
                    Gson().fromJson(pkg.content, Array<InternalTexture>::class.java).map { it.toTexture() }.toTypedArray()
                } catch (e: JsonSyntaxException) {
                    throw ConnectionInvalidJsonException()
                }
            }
            is BinaryPackage -> throw ConnectionUnexpectedPacketException()
            is ErrorPackage -> throw ConnectionErrorException(pkg)
            else -> throw RuntimeException("Unreachable")
        }
    }
}
