/*
 * Lists the two image encodings a Texture's format field can take.
 */
package org.dranerix.texturesyncclient.model

enum class TextureFormat {
    PNG,
    JPEG
}
