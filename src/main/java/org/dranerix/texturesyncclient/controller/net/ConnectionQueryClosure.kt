/*
 * Sends one query request and turns the single answer into Textures. A JSON array becomes Textures
 * through InternalTexture. A binary or error package, or JSON that Gson cannot read, becomes a
 * ConnectionException.
 */
package org.dranerix.texturesyncclient.controller.net

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import org.dranerix.texturesyncclient.model.Texture
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * Sends a query and receives the matching textures.
 */
internal class ConnectionQueryClosure(private val query: Array<String>) : (DataInputStream, DataOutputStream) -> Array<Texture> {
    override fun invoke(i: DataInputStream, o: DataOutputStream): Array<Texture> {
        // For the terms ["wall", "red"] this writes {"query":{"query":["wall","red"]}}.
        JsonPackage(JsonObject().apply {
            add("query", queryObject())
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

    /**
     * Builds the query JsonObject.
     */
    private fun queryObject(): JsonObject {
        return JsonObject().apply {
            // Builds the query-field JsonArray for the query JsonObject.
            add("query", {
                JsonArray().apply {
                    for (queryString in query) {
                        add(queryString)
                    }
                }
            }())
        }
    }
}
