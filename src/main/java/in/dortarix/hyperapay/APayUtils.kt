package `in`.dortarix.hyperapay

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * PKCE helpers for linking Amazon Pay: a random code verifier and its S256 code challenge.
 */
object APayUtils {
    private const val BASE64_FLAGS = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

    /**
     * A new code verifier: 32 random bytes as URL-safe Base64 without padding (43 characters).
     */
    fun getCodeVerifier(): String {
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, BASE64_FLAGS)
    }

    /**
     * The S256 challenge for a verifier: SHA-256 of its ASCII bytes as URL-safe Base64 without
     * padding.
     */
    fun generateCodeChallenge(verifier: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
        return Base64.encodeToString(digest, BASE64_FLAGS)
    }
}
