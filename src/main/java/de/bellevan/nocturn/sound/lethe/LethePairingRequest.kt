/*
 * Reply to a pairing request; requestId is what pollPairing takes.
 */
package de.bellevan.nocturn.sound.lethe

data class LethePairingRequest(
    val requestId: String,
    val expiresAt: String,
)
