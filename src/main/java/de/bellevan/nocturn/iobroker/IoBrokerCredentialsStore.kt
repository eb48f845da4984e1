/*
 * Stores one encrypted ioBroker password per account id in private shared preferences. It encrypts
 * with AES-GCM under one Android Keystore key, which is created on first use and shared by all
 * accounts. The ciphertext and the IV are stored as Base64 in two entries per account. Reading a
 * password back needs both entries and the same keystore key.
 */
package de.bellevan.nocturn.iobroker

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton
import java.security.KeyStore

private const val PREFS_NAME = "nocturn_iobroker_secrets"
private const val KEYSTORE_ALIAS = "nocturn_iobroker_password_key"
private const val ANDROID_KEYSTORE = "AndroidKeyStore"
private const val TRANSFORMATION = "AES/GCM/NoPadding"
private const val GCM_TAG_LENGTH_BITS = 128

@Singleton
class IoBrokerCredentialsStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun savePassword(accountId: Long, password: String) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed in, so the cipher creates a new one here. That IV is read after doFinal
        // and stored next to the ciphertext; decryption cannot work without it.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        // With the 128-bit tag, the output is 16 bytes longer than the input. For example, a
        // 6-byte password gives 22 bytes.
        val encrypted = cipher.doFinal(password.toByteArray(Charsets.UTF_8))
        prefs.edit()
            .putString(keyFor(accountId), Base64.getEncoder().encodeToString(encrypted))
            .putString(ivKeyFor(accountId), Base64.getEncoder().encodeToString(cipher.iv))
            .apply()
    }

    fun getPassword(accountId: Long): String? {
        // Returns null if either entry is missing. A changed ciphertext, changed IV or different
        // key makes doFinal throw instead.
        val encryptedBase64 = prefs.getString(keyFor(accountId), null) ?: return null
        val ivBase64 = prefs.getString(ivKeyFor(accountId), null) ?: return null
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val spec = GCMParameterSpec(GCM_TAG_LENGTH_BITS, Base64.getDecoder().decode(ivBase64))
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), spec)
        val plain = cipher.doFinal(Base64.getDecoder().decode(encryptedBase64))
        return String(plain, Charsets.UTF_8)
    }

    /**
     * Removes only this account's two entries. The keystore key stays, because other accounts
     * share it.
     */
    fun clearPassword(accountId: Long) {
        prefs.edit()
            .remove(keyFor(accountId))
            .remove(ivKeyFor(accountId))
            .apply()
    }

    private fun keyFor(accountId: Long) = "password_$accountId"
    private fun ivKeyFor(accountId: Long) = "iv_$accountId"

    private fun getOrCreateKey(): SecretKey {
        // The keystore must be loaded before it can be queried; load(null) loads the Android
        // keystore.
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        val existing = keyStore.getKey(KEYSTORE_ALIAS, null) as? SecretKey
        if (existing != null) return existing

        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        val spec = KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        keyGenerator.init(spec)
        return keyGenerator.generateKey()
    }
}
