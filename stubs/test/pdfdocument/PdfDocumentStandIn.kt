// Stand-in for the device's PDF engine behind android.graphics.pdf.PdfDocument, whose native
// document Robolectric lacks: a shadow that gives each page a canvas over a bitmap of the page's
// size and writes the finished pages, one image a page at that size in points, with Apache PDFBox.
// Tests install it with @Config(shadows = [PdfDocumentStandIn::class]).
package pdfdocument

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    private val finished = mutableListOf<Bitmap>()
    private var current: Bitmap? = null

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(current == null) { "current page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888).also { current = it }
        val page = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        page.isAccessible = true
        return page.newInstance(Canvas(bitmap), pageInfo)
    }

    /**
     * The page argument is ignored: whatever page is passed finishes the current one, while
     * PdfDocument throws for a page that is not the current one.
     */
    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        finished += checkNotNull(current) { "no page started" }
        current = null
    }

    /**
     * Writes even with a page still open or after close, where PdfDocument throws.
     */
    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { document ->
            for (bitmap in finished) {
                val page = PDPage(PDRectangle(bitmap.width.toFloat(), bitmap.height.toFloat())).also(document::addPage)
                val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
                val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
                image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
                PDPageContentStream(document, page).use {
                    it.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f, page.mediaBox.width, page.mediaBox.height)
                }
            }
            document.save(out)
        }
    }

    @Implementation
    fun close() = finished.clear()
}
