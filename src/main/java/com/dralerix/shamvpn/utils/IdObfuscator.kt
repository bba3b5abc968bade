/*
 * Turns a numeric id into a letter string of the form v1_<digit count>_<letters>, and turns it
 * back. encodeId replaces each decimal digit with the ALPHABET letter at that index and pads the
 * result to eight letters with random ones. decodeId reads only the first digit-count letters, so
 * the padding is ignored.
 */
package com.dralerix.shamvpn.utils

import kotlin.random.Random

object IdObfuscator {
    private const val ALPHABET = "XYCHWAQLPV"
    private const val PREFIX = "v1"
    private const val MIN_DATA_LENGTH = 8

    fun encodeId(id: ULong): String {
        val numStr = id.toString()
        val actualLength = numStr.length
        val data = StringBuilder()
        for (char in numStr) {
            val digit = char.toString().toInt()
            data.append(ALPHABET[digit])
        }
        // Pad short ids with random letters up to the minimum length
        while (data.length < MIN_DATA_LENGTH) {
            val randAlpha = Random.nextInt(10)
            data.append(ALPHABET[randAlpha])
        }
        // For example, id 42 gives v1_2_WC followed by six random letters, and decoding reads W as
        // 4 and C as 2.
        return "${PREFIX}_${actualLength}_$data"
    }

    fun decodeId(encodedStr: String): ULong? {
        try {
            val tokens = encodedStr.split("_")
            if (tokens.size < 3) {
                return null
            }

            val actualLength = tokens[1].toInt()
            val data = tokens[2]

            val numStr = StringBuilder()
            for (index in 0 until actualLength) {
                val char = data[index]
                val digit = ALPHABET.indexOf(char)
                if (digit == -1) {
                    return null
                }
                numStr.append(digit)
            }

            val numStrValue = numStr.toString()
            return numStrValue.toULong()
        } catch (_: Exception) {
            return null
        }
    }
}
