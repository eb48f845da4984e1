/*
 * Pairs this device with Lethe and loads its track library. startPairing sends the credentials
 * with a device fingerprint and name; pollPairing stores the token once approved, and library
 * needs that stored token, so it works only after an approved poll and until forgetPairing clears
 * it.
 */
package de.bellevan.nocturn.sound.lethe

import android.content.Context
import android.os.Build
import android.provider.Settings
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LetheMediaRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: LetheMediaApi,
    private val credentialsStore: LetheMediaCredentialsStore,
) {
    /**
     * True whenever any token is stored; the token itself is not checked.
     */
    fun isPaired(): Boolean = credentialsStore.getToken() != null

    suspend fun startPairing(phoneNumber: String, password: String): LethePairingRequest =
        api.requestPairing(
            phoneNumber = phoneNumber,
            password = password,
            deviceFingerprint = deviceFingerprint(),
            deviceName = "NocTurn Wecker (${Build.MODEL})",
        )

    suspend fun pollPairing(requestId: String): LethePairingPollResult {
        val result = api.pollPairing(requestId)
        // Only Approved writes a token; the other results pass through and leave the store
        // unchanged.
        if (result is LethePairingPollResult.Approved) {
            credentialsStore.saveToken(result.token)
        }
        return result
    }

    @Throws(LetheMediaApiException::class)
    suspend fun library(): List<LetheMediaTrack> {
        // A missing token fails here, before any request is sent.
        val token = credentialsStore.getToken()
            ?: throw LetheMediaApiException("Nicht mit Lethe gekoppelt.")
        return api.fetchLibrary(token)
    }

    fun forgetPairing() {
        credentialsStore.clearToken()
    }

    /** Android-ID als Gerätekennung; Ersatzwert, wenn keine vorhanden ist. */
    private fun deviceFingerprint(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return androidId ?: "unknown-device"
    }
}
