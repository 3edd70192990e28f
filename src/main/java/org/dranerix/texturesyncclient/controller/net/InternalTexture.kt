/*
 * Mirrors Texture in the shape Gson writes and reads: id and hash as strings, resolution as a
 * two-element array of width then height, and time as a Long. The secondary constructor converts
 * for sending and toTexture converts for receiving, and a round trip keeps the time to the
 * millisecond.
 */
package org.dranerix.texturesyncclient.controller.net

import com.google.gson.annotations.SerializedName
import org.dranerix.texturesyncclient.model.Sha256
import org.dranerix.texturesyncclient.model.Texture
import org.dranerix.texturesyncclient.model.TextureFormat
import java.util.Calendar
import java.util.UUID

/**
 * The JSON form of a Texture; added_on is in milliseconds since the epoch.
 */
internal class InternalTexture(
    val id: String,
    val name: String,
    val tags: Array<String>,
    val format: TextureFormat,
    val resolution: Array<Int>,
    @SerializedName("added_on") val addedOn: Long,
    @SerializedName("texture_hash") val textureHash: String
) {
    constructor(texture: Texture) : this(
        texture.id.toString(),
        texture.name,
        texture.tags,
        texture.format,
        arrayOf(texture.resolution.first, texture.resolution.second),
        texture.addedOn.timeInMillis,
        texture.textureHash.toString()
    )

    fun toTexture() = Texture(
        UUID.fromString(id),
        name,
        tags,
        format,
        Pair(resolution[0], resolution[1]),
        Calendar.getInstance().apply { timeInMillis = addedOn },
        Sha256(textureHash)
    )
}
