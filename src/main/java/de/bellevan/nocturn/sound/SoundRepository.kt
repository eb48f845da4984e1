/*
 * Gathers the alarm sound choices from three sources: five bundled raw resources addressed as
 * android.resource URIs, the system alarm ringtones read through a RingtoneManager cursor, and
 * user-picked files whose persistable read grants the ContentResolver still holds. A file shows up
 * in customSounds only after takePersistableAccess has stored its grant. A custom file's title
 * comes from the provider's display name when one can be read.
 */
package de.bellevan.nocturn.sound

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.OpenableColumns
import dagger.hilt.android.qualifiers.ApplicationContext
import de.bellevan.nocturn.R
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SoundRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    fun bundledSounds(): List<SoundOption> = listOf(
        SoundOption(bundledUri(R.raw.alarm_ton_1), "Wecker-Ton 1"),
        SoundOption(bundledUri(R.raw.alarm_ton_2), "Wecker-Ton 2"),
        SoundOption(bundledUri(R.raw.alarm_ton_3), "Wecker-Ton 3"),
        SoundOption(bundledUri(R.raw.alarm_ton_4), "Wecker-Ton 4"),
        SoundOption(bundledUri(R.raw.alarm_ton_5), "Wecker-Ton 5"),
    )

    private fun bundledUri(resId: Int): Uri =
        Uri.parse("android.resource://${context.packageName}/$resId")

    /**
     * Equals the first bundled entry.
     */
    fun defaultAlarmSoundUri(): Uri = bundledUri(R.raw.alarm_ton_1)

    fun systemAlarmSounds(): List<SoundOption> {
        val manager = RingtoneManager(context).apply { setType(RingtoneManager.TYPE_ALARM) }
        val cursor = manager.cursor
        val options = mutableListOf<SoundOption>()
        while (cursor.moveToNext()) {
            val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
            // getRingtoneUri takes the row position, so it must be read while the cursor sits on
            // that row.
            val uri = manager.getRingtoneUri(cursor.position)
            options += SoundOption(uri = uri, title = title)
        }
        // A manager made from a plain context leaves its cursor to the caller.
        cursor.close()
        return options
    }

    fun customSounds(): List<SoundOption> =
        context.contentResolver.persistedUriPermissions
            .filter { it.isReadPermission }
            .map { permission ->
                SoundOption(
                    uri = permission.uri,
                    title = displayNameFor(permission.uri) ?: permission.uri.lastPathSegment.orEmpty(),
                    isCustomFile = true,
                )
            }

    fun takePersistableAccess(uri: Uri) {
        // Persisting the read grant lets the file stay readable across restarts and keeps it
        // listed by customSounds.
        context.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION,
        )
    }

    // Any failure while querying the provider yields no display name.
    private fun displayNameFor(uri: Uri): String? {
        return runCatching {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
                ?: return@runCatching null
            cursor.use {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // getColumnIndex gives -1 when the provider has no display-name column, and
                // moveToFirst is false on an empty result; both yield null.
                if (nameIndex >= 0 && it.moveToFirst()) it.getString(nameIndex) else null
            }
        }.getOrNull()
    }
}
