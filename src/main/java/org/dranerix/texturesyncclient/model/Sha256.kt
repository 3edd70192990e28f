package org.dranerix.texturesyncclient.model

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The SHA-256 hash of a texture file, written as lowercase hex.
 */
data class Sha256(private val hex: String) {

    /**
     * Each byte becomes two lowercase hex digits, so 32 bytes give 64 characters. Equality
     * compares this text, so case matters.
     */
    @Throws(NoSuchAlgorithmException::class)
    constructor(image: ByteArray) : this(
        MessageDigest.getInstance("SHA-256").digest(image).joinToString("") { "%02x".format(it) }
    )

    /**
     * The bare hex, which is sent as texture_hash in JSON.
     */
    override fun toString() = hex
}
