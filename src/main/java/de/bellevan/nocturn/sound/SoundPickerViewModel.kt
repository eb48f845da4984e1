/*
 * Backs a sound picker screen: it plays one preview at a time through a MediaPlayer, passes sound
 * lists and file grants through to SoundRepository, and runs the Lethe library as a state machine
 * exposed through letheState. Pairing moves from Loading to AwaitingConfirmation and then into a
 * poll loop every two seconds. The loop ends in a library load when the request is Approved, or in
 * Error when it is Denied, Expired or fails. pollJob holds the single active loop; cancelling,
 * forgetting and clearing the view model stop it, and clearing also releases the preview player.
 */
package de.bellevan.nocturn.sound

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import de.bellevan.nocturn.sound.lethe.LetheMediaApiException
import de.bellevan.nocturn.sound.lethe.LetheMediaRepository
import de.bellevan.nocturn.sound.lethe.LethePairingPollResult
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SoundPickerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val soundRepository: SoundRepository,
    private val letheMediaRepository: LetheMediaRepository,
) : ViewModel() {

    /**
     * Holds at most one player; previewSound releases the previous one through stopPreview before
     * creating the next.
     */
    private var previewPlayer: MediaPlayer? = null

    /**
     * Starts as NotPaired until onLetheTabOpened asks the repository whether a pairing is stored.
     */
    private val _letheState = MutableStateFlow<LetheLibraryState>(LetheLibraryState.NotPaired)
    val letheState: StateFlow<LetheLibraryState> = _letheState.asStateFlow()

    private var pollJob: Job? = null

    fun previewSound(uri: String) {
        stopPreview()
        previewPlayer = MediaPlayer().apply {
            // If setDataSource throws, the failure is swallowed; the unprepared player stays
            // assigned until the next stopPreview releases it.
            runCatching {
                setDataSource(context, Uri.parse(uri))
                // Playback begins only once the asynchronous preparation finishes.
                setOnPreparedListener { start() }
                setOnCompletionListener { stopPreview() }
                setOnErrorListener { _, _, _ ->
                    stopPreview()
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    true
                }
                prepareAsync()
            }
        }
    }

    fun stopPreview() {
        // stop is guarded because MediaPlayer throws on stop in states such as idle or still
        // preparing; release must run either way.
        previewPlayer?.also { player ->
            runCatching { player.stop() }
            player.release()
        }
        previewPlayer = null
    }

    fun bundledSounds(): List<SoundOption> = soundRepository.bundledSounds()

    fun systemSounds(): List<SoundOption> = soundRepository.systemAlarmSounds()

    fun customSounds(): List<SoundOption> = soundRepository.customSounds()

    fun onCustomFilePicked(uri: Uri) {
        soundRepository.takePersistableAccess(uri)
    }

    /** Called when the user opens the Lethe tab. Loads library if already paired. */
    fun onLetheTabOpened() {
        // Skips reloading while a library is shown, a load is in flight or a pairing awaits
        // confirmation; every other state falls through.
        if (_letheState.value is LetheLibraryState.Paired ||
            _letheState.value is LetheLibraryState.Loading ||
            _letheState.value is LetheLibraryState.AwaitingConfirmation
        ) return
        if (letheMediaRepository.isPaired()) {
            loadLetheLibrary()
        } else {
            _letheState.value = LetheLibraryState.NotPaired
        }
    }

    fun startLethePairing(phoneNumber: String, password: String) {
        viewModelScope.launch {
            // Setting Loading first makes onLetheTabOpened skip its own load while the request is
            // outstanding.
            _letheState.value = LetheLibraryState.Loading
            try {
                val request = letheMediaRepository.startPairing(phoneNumber, password)
                _letheState.value = LetheLibraryState.AwaitingConfirmation(request.requestId)
                // Polling begins only once the repository returns a request id, the same id that
                // AwaitingConfirmation carries.
                startPolling(request.requestId)
            } catch (e: LetheMediaApiException) {
                // Falls back to a fixed German message when the exception carries none.
                _letheState.value = LetheLibraryState.Error(e.message ?: "Kopplung fehlgeschlagen.")
            }
        }
    }

    fun cancelPairing() {
        pollJob?.cancel()
        _letheState.value = LetheLibraryState.NotPaired
    }

    fun loadLetheLibrary() {
        viewModelScope.launch {
            _letheState.value = LetheLibraryState.Loading
            try {
                val tracks = letheMediaRepository.library()
                _letheState.value = LetheLibraryState.Paired(tracks)
            } catch (e: LetheMediaApiException) {
                _letheState.value = LetheLibraryState.Error(e.message ?: "Bibliothek konnte nicht geladen werden.")
            }
        }
    }

    fun forgetLethePairing() {
        pollJob?.cancel()
        // The poll loop is cancelled first, so a late Approved cannot reload the library after the
        // pairing is dropped.
        letheMediaRepository.forgetPairing()
        _letheState.value = LetheLibraryState.NotPaired
    }

    private fun startPolling(requestId: String) {
        // Cancelling any earlier loop keeps a single poller per view model.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            while (true) {
                // Waits before each request, so the first poll goes out two seconds after pairing
                // starts; delay is also where cancellation takes effect.
                delay(PAIRING_POLL_INTERVAL_MS)
                try {
                    when (letheMediaRepository.pollPairing(requestId)) {
                        is LethePairingPollResult.Approved -> {
                            // The load runs in its own coroutine, so breaking out ends the poll
                            // job without stopping the load.
                            loadLetheLibrary()
                            break
                        }
                        LethePairingPollResult.Denied -> {
                            _letheState.value = LetheLibraryState.Error("Die Kopplung wurde auf deinem Lethe-Gerät abgelehnt.")
                            break
                        }
                        LethePairingPollResult.Expired -> {
                            _letheState.value = LetheLibraryState.Error("Anfrage abgelaufen. Bitte erneut koppeln.")
                            break
                        }
                        // A pending request keeps the loop going for another interval.
                        LethePairingPollResult.Pending -> Unit
                    }
                } catch (e: LetheMediaApiException) {
                    // Any API error ends polling for good; the user has to start pairing again.
                    _letheState.value = LetheLibraryState.Error(e.message ?: "Fehler bei der Kopplung.")
                    break
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        pollJob?.cancel()
        // The player is not tied to viewModelScope, so it has to be released explicitly here.
        stopPreview()
    }
}

/**
 * Milliseconds between pairing polls.
 */
private const val PAIRING_POLL_INTERVAL_MS = 2_000L
