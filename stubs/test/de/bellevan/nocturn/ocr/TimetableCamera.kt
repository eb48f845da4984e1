// Stand-in for the device's camera app and for the OCR model download: the test run places
// Debian's deu.traineddata (package tesseract-ocr-deu) where TesseractOcrEngine looks, and answers
// the app's TakePicture request (ACTION_IMAGE_CAPTURE) by rendering a photo of a timetable with the
// given lines of text into the request's EXTRA_OUTPUT uri.
package de.bellevan.nocturn.ocr

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import org.robolectric.Shadows.shadowOf

object TimetableCamera {
    fun installModel(context: Context) {
        // FileProvider caches its roots statically; a device starts each app fresh, so the cache
        // of an earlier test (another data folder) is dropped.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val model = File("/usr/share/tesseract-ocr").walk().first { it.name == "deu.traineddata" }
        model.copyTo(File(context.filesDir, "tesseract/tessdata/deu.traineddata"), overwrite = true)
    }

    /** Answers the pending capture request with a photo showing [lines] (none: a blank sheet). */
    fun answer(activity: Activity, lines: List<String>) {
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult
        check(request.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) { "no capture request: ${request.intent}" }
        @Suppress("DEPRECATION")
        val uri = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = Bitmap.createBitmap(1400, 160 + 100 * lines.size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(photo)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 60f }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 80f, 130f + 100f * i, paint) }
        activity.contentResolver.openOutputStream(uri)!!.use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null)
    }
}
