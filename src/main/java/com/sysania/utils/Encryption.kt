/*
 * Hashes strings with MD5 or SHA-256 from MessageDigest and returns either lowercase hex text or
 * the raw digest bytes.
 */
package com.sysania.utils

import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Encryption {

    /**
     * BigInteger drops leading zero digits, so the loop pads the result back to 32 hex characters.
     * If MD5 is unavailable, the input string is returned unchanged. The bytes come from the
     * platform default charset.
     */
    fun md5(string: String): String {
        var encryptedPassword = string
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val bytes = string.toByteArray()
            md5.update(bytes, 0, bytes.size)
            encryptedPassword = BigInteger(1, md5.digest()).toString(16)
            while (encryptedPassword.length < 32) {
                encryptedPassword = "0$encryptedPassword"
            }
        } catch (nsae: NoSuchAlgorithmException) {
            println("Exception while encrypting to md5")
            nsae.printStackTrace()
        }
        return encryptedPassword
    }

    fun sha256(base: String): String {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(base.toByteArray(charset("UTF-8")))
            val hexString = StringBuffer()

            for (i in hash.indices) {
                // Masking with 0xff turns the signed byte into 0..255, and single-digit values get
                // a leading '0', so the result is always 64 characters.
                val hex = Integer.toHexString(0xff and hash[i].toInt())
                if (hex.length == 1) hexString.append('0')
                hexString.append(hex)
            }

            return hexString.toString()
        } catch (ex: Exception) {
            throw RuntimeException(ex)
        }

    }

    /**
     * Returns the raw 32-byte digest of the UTF-8 bytes. Any failure is rethrown wrapped in
     * RuntimeException, as in sha256.
     */
    fun sha256InBytes(value: String): ByteArray {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")


            digest.update(value.toByteArray(Charset.forName("UTF-8")), 0, value.toByteArray(Charset.forName("UTF-8")).size)

            digest.digest()
        } catch (ex: Exception) {
            throw RuntimeException(ex)
        }

    }
}
