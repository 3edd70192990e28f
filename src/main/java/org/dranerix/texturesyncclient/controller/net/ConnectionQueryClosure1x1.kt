package org.dranerix.texturesyncclient.controller.net

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Builds the query JsonObject.
 */
internal class ConnectionQueryClosure1x1(private val owner: ConnectionQueryClosure) : () -> JsonObject {
    override fun invoke(): JsonObject {
        return JsonObject().apply {
            // Builds the query-field JsonArray for the query JsonObject.
            add("query", {
                JsonArray().apply {
                    for (queryString in owner.query) {
                        add(queryString)
                    }
                }
            }())
        }
    }
}
