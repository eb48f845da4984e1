/*
 * Downloads the German trained data once into app storage and runs Tesseract on a grayscale,
 * light-background copy of a bitmap. The recognize method calls ensureTrainedDataAvailable first,
 * so the first call may wait on the network. A failed download or a failed engine init gives an
 * empty string instead of text. Each call builds and recycles its own TessBaseAPI, so calls share
 * only the files on disk.
 */
package de.bellevan.nocturn.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.googlecode.tesseract.android.TessBaseAPI
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Serves both as the model file's name prefix and as the language passed to init, so the
 * downloaded file must be named after it.
 */
private const val LANGUAGE = "deu"
private const val TESSDATA_URL = "https://github.com/tesseract-ocr/tessdata/raw/main/deu.traineddata"

class TesseractOcrEngine @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * The parent of the tessdata folder, which is the path init expects.
     */
    private val dataDir: File
        get() = File(context.filesDir, "tesseract")

    suspend fun ensureTrainedDataAvailable(): Boolean = withContext(Dispatchers.IO) {
        val tessdata = File(dataDir, "tessdata").apply { mkdirs() }
        val traineddata = File(tessdata, "$LANGUAGE.traineddata")
        // A zero-length file counts as missing and is downloaded again.
        if (traineddata.exists() && traineddata.length() > 0L) return@withContext true
        // The download goes to a side file that takes the model's name only once complete, so a
        // download cut short, even by the process dying, never passes the size check above.
        val partial = File(tessdata, "$LANGUAGE.traineddata.part")
        // Gives true only when both the copy and the rename finish without throwing.
        runCatching {
            URL(TESSDATA_URL).openStream().use { input ->
                FileOutputStream(partial).use { output -> input.copyTo(output) }
            }
            // A failed rename throws here, so the failure path below also runs for it.
            check(partial.renameTo(traineddata))
        }.onFailure {
            // Removes the partial file so no leftover stays on disk beside the model.
            partial.delete()
        }.isSuccess
    }

    suspend fun recognize(bitmap: Bitmap): String = withContext(Dispatchers.Default) {
        if (!ensureTrainedDataAvailable()) return@withContext ""
        val tessApi = TessBaseAPI()
        try {
            // On this early return the finally block still recycles the native handle.
            if (!tessApi.init(dataDir.absolutePath, LANGUAGE)) return@withContext ""
            // OCR runs on a new bitmap, and the caller's bitmap is left untouched.
            tessApi.setImage(normalizeForOcr(bitmap))
            tessApi.utf8Text.orEmpty()
        } finally {
            tessApi.recycle()
        }
    }

    private fun normalizeForOcr(source: Bitmap): Bitmap {
        val pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        var luminanceSum = 0L
        for (index in pixels.indices) {
            val color = pixels[index]
            // Grayscale using weighted luminance
            val luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000
            pixels[index] = Color.rgb(luminance, luminance, luminance)
            luminanceSum += luminance
        }
        val averageLuminance = luminanceSum.toDouble() / pixels.size
        // Invert mostly dark images so text ends up dark on a light background
        if (averageLuminance < 128.0) {
            for (index in pixels.indices) {
                // After grayscale, all three channels hold the luminance, so red alone is enough.
                // A value of 76 becomes 179.
                val luminance = 255 - Color.red(pixels[index])
                pixels[index] = Color.rgb(luminance, luminance, luminance)
            }
        }
        return Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }
}
