/*
 * Holds one texture's identity, name, editable tags, image format, resolution pair, time added and
 * content hash.
 */
package org.dranerix.texturesyncclient.model

import java.util.Calendar
import java.util.UUID

data class Texture(
    val id : UUID,
    val name: String,
    var tags : Array<String>,
    val format: TextureFormat,
    val resolution : Pair<Int, Int>,
    val addedOn: Calendar,
    val textureHash: Sha256
) {
}
