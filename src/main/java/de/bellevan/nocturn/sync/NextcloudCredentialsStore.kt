/*
 * Keeps one password per account in private shared preferences, encrypted with a single AES-GCM
 * key held in the Android keystore under a fixed alias. Saving and reading both get that key
 * through getOrCreateKey, so whichever call runs first creates it. Each account's entry is a pair
 * of Base64 strings, ciphertext and IV, and clearing removes both.
 */
package de.bellevan.nocturn.sync

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton

private const val PREFS_NAME = "nocturn_caldav_secrets"

private const val KEYSTORE_ALIAS = "nocturn_caldav_password_key"

private const val ANDROID_KEYSTORE = "AndroidKeyStore"

private const val GCM_TAG_LENGTH_BITS = 128

private const val TRANSFORMATION = "AES/GCM/NoPadding"

@Singleton
class NextcloudCredentialsStore @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Encrypts with a keystore-backed AES key; ciphertext and IV are stored separately.
    fun savePassword(accountId: Long, password: String) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed here, so the cipher picks one itself; it is read back from cipher.iv
        // below and must be stored, or decryption is impossible.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        val encrypted = cipher.doFinal(password.toByteArray(Charsets.UTF_8))
        prefs.edit()
            .putString(keyFor(accountId), Base64.getEncoder().encodeToString(encrypted))
            .putString(ivKeyFor(accountId), Base64.getEncoder().encodeToString(cipher.iv))
            .apply()
    }

    fun getPassword(accountId: Long): String? {
        val encoded = prefs.getString(keyFor(accountId), null) ?: return null
        // Both strings must be present; if either is missing the password counts as absent and
        // null is returned.
        val iv = prefs.getString(ivKeyFor(accountId), null) ?: return null
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            getOrCreateKey(),
            GCMParameterSpec(GCM_TAG_LENGTH_BITS, Base64.getDecoder().decode(iv))
        )
        // GCM checks its tag here, so a wrong IV, changed ciphertext or a different key throws
        // instead of returning garbage or null.
        val decrypted = cipher.doFinal(Base64.getDecoder().decode(encoded))
        return String(decrypted, Charsets.UTF_8)
    }

    fun clearPassword(accountId: Long) {
        prefs.edit().remove(keyFor(accountId)).remove(ivKeyFor(accountId)).apply()
    }

    /**
     * For example, account 7 uses "password_7" and "iv_7".
     */
    private fun keyFor(accountId: Long) = "password_$accountId"
    private fun ivKeyFor(accountId: Long) = "iv_$accountId"

    private fun getOrCreateKey(): SecretKey {
        // The keystore must be loaded before getKey can be called on it.
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getKey(KEYSTORE_ALIAS, null) as? SecretKey)?.let { return it }

        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        // These parameters must match TRANSFORMATION (GCM, no padding), or cipher init fails.
        val parameterSpec = KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        keyGenerator.init(parameterSpec)
        return keyGenerator.generateKey()
    }
}
