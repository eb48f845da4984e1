// Stand-in for the tess-two OCR library (TessBaseAPI), whose native code cannot run on the JVM.
// Written from the app's calls (init, setImage, utf8Text, recycle): it writes the image as a PGM
// file and hands it to Debian's `tesseract` command (packages tesseract-ocr, tesseract-ocr-deu),
// which does the recognition with the model in <dataPath>/tessdata.
package com.googlecode.tesseract.android

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File

class TessBaseAPI {
    private var tessdata: File? = null
    private var language = "eng"
    private var image: File? = null

    /** [dataPath] is the parent of the "tessdata" folder; false when the model is missing. */
    fun init(dataPath: String, language: String): Boolean {
        val dir = File(dataPath, "tessdata")
        if (!File(dir, "$language.traineddata").isFile) return false
        tessdata = dir
        this.language = language
        return true
    }

    fun setImage(bitmap: Bitmap) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val gray = ByteArray(pixels.size) { i ->
            val c = pixels[i]
            ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
        }
        image?.delete()
        image = File.createTempFile("ocr", ".pgm").apply {
            outputStream().use {
                it.write("P5\n${bitmap.width} ${bitmap.height}\n255\n".toByteArray())
                it.write(gray)
            }
        }
    }

    /** The recognized text, null without an image or when the command fails. */
    val utf8Text: String?
        get() {
            val img = image ?: return null
            val dir = tessdata ?: return null
            val process = ProcessBuilder("tesseract", img.path, "stdout", "-l", language, "--tessdata-dir", dir.path)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            val text = process.inputStream.bufferedReader().readText()
            return if (process.waitFor() == 0) text else null
        }

    fun recycle() {
        image?.delete()
        image = null
    }
}
