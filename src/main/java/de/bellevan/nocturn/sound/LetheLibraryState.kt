/*
 * Lists the states of the Lethe library: not paired, loading, awaiting confirmation of a request,
 * paired with tracks, or failed.
 */
package de.bellevan.nocturn.sound

import de.bellevan.nocturn.sound.lethe.LetheMediaTrack

sealed class LetheLibraryState {
    data object NotPaired : LetheLibraryState()
    data object Loading : LetheLibraryState()
    data class AwaitingConfirmation(val requestId: String) : LetheLibraryState()
    data class Paired(val tracks: List<LetheMediaTrack>) : LetheLibraryState()
    data class Error(val message: String) : LetheLibraryState()
}
