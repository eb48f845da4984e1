/*
 * Pairs a sound URI with its title; isCustomFile defaults to false.
 */
package de.bellevan.nocturn.sound

import android.net.Uri

data class SoundOption(
    val uri: Uri,
    val title: String,
    val isCustomFile: Boolean = false,
)
