/*
 * One library track; everything except id and streamUrl may be null.
 */
package de.bellevan.nocturn.sound.lethe

data class LetheMediaTrack(
    val id: String,
    val title: String?,
    val artist: String?,
    val coverUrl: String?,
    val durationSeconds: Int?,
    val streamUrl: String,
)
