package com.amazon.android.apay.commonlibrary.instrumentationlib.encryptor

import android.util.Base64
import com.amazon.android.apay.commonlibrary.instrumentationlib.constants.PublicKeys
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * clientId selects the RSA key used for the session key and is also returned unencrypted in the
 * payload.
 */
internal class HybridEncryptor(private val clientId: String) {
    /**
     * Method to encrypt ingestion data using Hybrid Encryption (AES + RSA)
     *
     * 1. Generate an AES encryption key
     *      - AES 256  for data encryption.
     * 2. Generate an initial vector(IV)
     *      - IV is a randomly generated block of the cipher's block size which serves as the initial seed
     *       for block encryptions.
     * 3. Use the AES 256 key and IV generated in step 1 and step 2 to create the cipher.
     * 4. Encrypt the cleartext using AES through the cipher object created.
     * 5. Load the RSA public key stored for the clientId.
     * 6. Use the RSA public key to encrypt the AES key from Step 1.
     * 7. Create a request payload with following:
     *     - Base64 encoded AES encrypted data (cipher text).
     *     - Base64 encoded RSA encrypted AES 256 key.
     *     - Base64 encoded IV
     *     - clientId
     */
    @Throws(Exception::class)
    fun encrypt(dataToBeEncrypted: String): Map<String, String> {
        try {
            // Generate an AES key
            val keyGenerator = KeyGenerator.getInstance("AES")
            // A fresh 256-bit key is generated on every call, so each payload carries its own
            // session key.
            keyGenerator.init(256)
            val generatedKey = keyGenerator.generateKey()

            // Initialize the cipher
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val aesSecretKey =
                SecretKeySpec(generatedKey.encoded, "AES")

            // Generate the IV
            val iv = ByteArray(cipher.blockSize)
            // AES has a 16-byte block size, so the IV is 16 random bytes, new for every call.
            SecureRandom().nextBytes(iv)
            val ivParameterSpec = IvParameterSpec(iv)

            // Create the cipher using :
            // 1. AES + GCM + Initial Vector(IV)
            cipher.init(Cipher.ENCRYPT_MODE, aesSecretKey, ivParameterSpec)

            // Encrypt the clearText using AES cipher
            val cipherText = cipher.doFinal(dataToBeEncrypted.toByteArray())

            // Load the RSA public key registered for the clientId
            val encodedKey: ByteArray = generatedKey.encoded
            // A clientId with no entry throws here; the outer catch wraps that failure like any
            // other.
            val publicKeyString: String = PublicKeys.publicKeys.get(clientId)!!
            val publicKeyBytes = publicKeyString.toByteArray()
            // The stored text is Base64, so it must be decoded to the raw X.509 bytes before the
            // key spec can parse it.
            val publicKeyData = Base64.decode(publicKeyBytes, Base64.NO_WRAP)
            val x509EncodedKeySpec = X509EncodedKeySpec(publicKeyData)
            val keyFactory =
                KeyFactory.getInstance("RSA")
            val publicKey = keyFactory.generatePublic(x509EncodedKeySpec)

            // Create the cipher using :
            // 1. RSA + ECB +  OAEP + Padding
            val encryptedSessionKey: ByteArray
            try {
                // Whoever decrypts the session key must use the same OAEP parameters, SHA-1 with
                // MGF1.
                val oaepCipher =
                    Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
                oaepCipher.init(Cipher.ENCRYPT_MODE, publicKey)

                // Encrypt the symmetric encryption key using RSA cipher
                encryptedSessionKey = oaepCipher.doFinal(encodedKey)
            } catch (ex: Exception) {
                // This exception is wrapped once more by the outer catch, so callers see it as the
                // cause of the AES message.
                throw Exception(
                    "Exception occured while encrypting session key using " +
                            "RSA encryption algorithm.", ex
                )
            }

            // Return a map with following:
            // 1. Base64 encoded AES encrypted data (cipher text).
            // 2. Base64 encoded RSA encrypted data key used for AES encryption.
            // 3. Base64 encoded IV
            // 4. clientId
            return buildEncryptedPayload(encryptedSessionKey, cipherText, iv)
        } catch (ex: Exception) {
            // Every failure in encrypt surfaces with this message, including key lookup and RSA
            // errors.
            throw Exception("Exception occurred while encrypting data using AES encryption algorithm.", ex)
        }
    }

    /**
     * Builds a map containing encoded AES encrypted data (cipher text), Base64 encoded
     * RSA encrypted data key used for AES encryption, Base64 encoded IV and clientId
     *
     * @param encryptedSessionKey encrypted symmetric key using RSA algorithm
     * @param cipherText cipher text
     * @param iv initialization vector
     *
     * @return Map containing Base64 encoded AES encrypted data (cipher text), Base64 encoded
     * RSA encrypted data key used for AES encryption, Base64 encoded IV and clientId
     */
    private fun buildEncryptedPayload(
        encryptedSessionKey: ByteArray,
        cipherText: ByteArray,
        iv: ByteArray
    ): Map<String, String> {
        // Encode using URL-safe Base64 with "NO_PADDING" and "NO_WRAP" flags on to remove whitespace and not break lines
        val data = String(Base64.encode(cipherText, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        // Without padding a 16-byte IV encodes to 22 characters instead of 24, and the URL-safe
        // alphabet uses '-' and '_' instead of '+' and '/'.
        val iv = String(Base64.encode(iv, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        val sessionKey =
            String(Base64.encode(encryptedSessionKey, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        // Callers read the result by these key names, so renaming one changes what they receive.
        return mapOf(
            Pair("encryptedData", data),
            Pair("iv", iv),
            Pair("encryptedSessionKey", sessionKey),
            Pair("clientId", clientId)
        )
    }
}
