package de.bellevan.nocturn.calendar

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.CoroutineScope

/**
 * Decodes the contact photo at [photoUri] to an [ImageBitmap], or null if it can't be opened
 * or decoded.
 */
internal class ContactPhotoLoader(
    private val context: Context,
    private val photoUri: String,
) : suspend (CoroutineScope) -> ImageBitmap? {

    /**
     * Exceptions from opening or decoding become null instead of reaching the caller.
     */
    override suspend fun invoke(scope: CoroutineScope): ImageBitmap? = runCatching {
        // A null stream or undecodable data also yields null; use closes the stream even if
        // decoding throws.
        context.contentResolver.openInputStream(Uri.parse(photoUri))?.use { stream ->
            BitmapFactory.decodeStream(stream)?.asImageBitmap()
        }
    }.getOrNull()
}
