/*
 * Builds request credentials: a payload that joins owner, device, timestamp and nonce with pipes,
 * signed with HMAC-SHA256 under a shared secret and returned as hex.
 */
package com.dralerix.shamvpn.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HmacUtils {
    private const val HMAC_ALGORITHM = "HmacSHA256"

    fun generateSignature(payload: String, secret: String): String {
        val mac = Mac.getInstance(HMAC_ALGORITHM)
        val secretKey = SecretKeySpec(secret.toByteArray(Charsets.UTF_8), HMAC_ALGORITHM)
        mac.init(secretKey)

        val hmacBytes = mac.doFinal(payload.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 output gives a
        // 64-character signature.
        return hmacBytes.joinToString("") { "%02x".format(it) }
    }

    fun generateNonce(): String {
        return java.util.UUID.randomUUID().toString().replace("-", "").lowercase()
    }

    fun generatePayload(ownerId: String, deviceId: String, timestamp: Long, nonce: String): String {
        return "$ownerId|$deviceId|$timestamp|$nonce"
    }
}
