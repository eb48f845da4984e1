/*
 * Outcome of one pairing poll; only Approved carries the token that the repository then stores.
 */
package de.bellevan.nocturn.sound.lethe

sealed class LethePairingPollResult {
    data object Pending : LethePairingPollResult()
    data object Denied : LethePairingPollResult()
    data object Expired : LethePairingPollResult()
    data class Approved(val token: String) : LethePairingPollResult()
}
