package com.cyvedex.YoutubeVideoPlayerProject.utility

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * AES/CBC/PKCS5Padding with a fresh random IV for every encryption. Cipher text and IV travel as
 * Base64 strings. The key is generated at random on first use and lives only in memory, so text
 * encrypted in one process run can be decrypted only in that same run.
 */
object AndroidAesCipherHelper {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    data class EncryptionSpec(val cipherText: String, val iv: String)

    private val secretKey: SecretKey by lazy {
        KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
    }

    fun encrypt(plainText: String): EncryptionSpec {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val cipherBytes = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        return EncryptionSpec(
            cipherText = Base64.encodeToString(cipherBytes, Base64.NO_WRAP),
            iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        )
    }

    fun decrypt(spec: EncryptionSpec): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            secretKey,
            IvParameterSpec(Base64.decode(spec.iv, Base64.NO_WRAP))
        )
        val plainBytes = cipher.doFinal(Base64.decode(spec.cipherText, Base64.NO_WRAP))
        return String(plainBytes, Charsets.UTF_8)
    }
}
