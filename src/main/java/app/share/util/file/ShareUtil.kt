/*
 * Shares text or files through the system chooser and writes PDFs by hand. Files are passed as
 * FileProvider content URIs with a read grant, so the receiving app can open them without storage
 * access. addImageToPdf keeps the image paths of each PDF in memory, and writeTextPdf renders text
 * into page bitmaps. Both hand the bitmaps to writePdf, which writes one picture per page and then
 * the objects, the xref table and the trailer itself.
 */
package app.share.util.file

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.StaticLayout
import android.text.TextPaint
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File

object ShareUtil {
    /**
     * Must match the authority of the FileProvider declared in the manifest, and shared files must
     * lie under one of its configured paths, or getUriForFile throws.
     */
    private const val AUTHORITY = "com.cs.scan.ddsmt.fileprovider"
    /**
     * A4 proportions in pixels: 1240 / 1754 ≈ 210 / 297.
     */
    private const val PAGE_WIDTH = 1240
    private const val PAGE_HEIGHT = 1754

    /** Pages already written into each PDF this run: each call rewrites the file with one page more. */
    private val pdfPages = HashMap<String, MutableList<String>>()

    fun shareText(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }

    /**
     * The grant flag lets the chosen app read the content URI.
     */
    fun shareFile(activity: Activity, file: File) {
        val intent = Intent(Intent.ACTION_SEND).setType(mimeOf(file))
            .putExtra(Intent.EXTRA_STREAM, uriOf(activity, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }

    fun shareFiles(activity: Activity, files: List<File>) {
        val types = files.map { mimeOf(it) }.distinct()
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).setType(if (types.size == 1) types[0] else "*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { uriOf(activity, it) }))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }

    /** Adds the picture as the last page of the PDF at [pdfPath] (a new PDF when none is there). */
    fun addImageToPdf(imagePath: String, pdfPath: String) {
        val pdf = File(pdfPath)
        // A missing PDF starts a fresh list and drops any remembered pages; an existing one
        // continues its list. For example, the first call on a missing file writes 1 page and the
        // next call writes 2. The map lives only in memory.
        val pages = if (pdf.exists()) pdfPages.getOrPut(pdfPath) { ArrayList() } else ArrayList()
        pages.add(imagePath)
        pdfPages[pdfPath] = pages
        // Pictures that fail to decode are left out of the file but stay in the list.
        writePdf(pdf, pages.mapNotNull { BitmapFactory.decodeFile(it) })
    }

    /** Lays the text out on white A4-sized pages, whole lines to a page, and writes them as a PDF. */
    fun writeTextPdf(text: String, pdf: File) {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 28f; color = Color.BLACK }
        val margin = 60
        // Lines wrap to the page width minus both margins: 1240 − 120 = 1120 px.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, PAGE_WIDTH - 2 * margin).build()
        val pages = ArrayList<Bitmap>()
        var line = 0
        // do-while: empty text still makes one blank page, since the layout then has one empty
        // line.
        do {
            val top = layout.getLineTop(line)
            var end = line + 1
            // Adds lines while the block from the first line's top to line end's bottom fits in
            // 1754 − 120 = 1634 px. The first line is always taken, so a taller line still gets
            // its own page.
            while (end < layout.lineCount && layout.getLineBottom(end) - top <= PAGE_HEIGHT - 2 * margin) end++
            val page = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888)
            Canvas(page).apply {
                drawColor(Color.WHITE)
                // The clip keeps a partly fitting next line off the page bottom, and the translate
                // moves the layout up so the first line's top lands at the margin.
                clipRect(margin, margin, PAGE_WIDTH - margin, margin + layout.getLineTop(end) - top)
                translate(margin.toFloat(), (margin - top).toFloat())
                layout.draw(this)
            }
            pages.add(page)
            line = end
        } while (line < layout.lineCount)
        writePdf(pdf, pages)
    }

    /**
     * One page per picture, the picture filling the page as a JPEG (DCTDecode). Written here rather
     * than with android.graphics.pdf.PdfDocument, whose native side the host (Robolectric) lacks.
     */
    private fun writePdf(pdf: File, bitmaps: List<Bitmap>) {
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        fun obj(vararg parts: ByteArray) {
            // Records each object's byte offset before writing it. Its number is the count after
            // the add, so objects are numbered from 1 in write order.
            offsets.add(out.size())
            out.write("${offsets.size} 0 obj\n".toByteArray())
            parts.forEach { out.write(it) }
            out.write("\nendobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        // Objects: 1 catalog, 2 page tree, then per page i: page 3+3i, drawing 4+3i, picture 5+3i.
        obj("<< /Type /Catalog /Pages 2 0 R >>".toByteArray())
        // Page objects are 3, 6, 9 and so on, matching what the loop writes; with two pictures
        // Kids is [3 0 R 6 0 R] and Count is 2.
        obj("<< /Type /Pages /Kids [${bitmaps.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] /Count ${bitmaps.size} >>".toByteArray())
        bitmaps.forEachIndexed { i, bm ->
            val w = bm.width
            val h = bm.height
            // The MediaBox is the bitmap's pixel size, so each page has its picture's proportions.
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${5 + 3 * i} 0 R >> >> /Contents ${4 + 3 * i} 0 R >>".toByteArray())
            // Scales the unit-square image to w × h at the origin, so the picture fills the page.
            val draw = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            obj("<< /Length ${draw.size} >>\nstream\n".toByteArray(), draw, "\nendstream".toByteArray())
            // DCTDecode reads JPEG data directly, so the compressed bytes go into the stream as
            // they are.
            val jpeg = ByteArrayOutputStream().also { bm.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            obj(
                "<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream\n".toByteArray(),
                jpeg, "\nendstream".toByteArray()
            )
        }
        val xref = out.size()
        // The xref has offsets.size + 1 entries: entry 0 is the free head, then one 20-byte line
        // per object at its recorded offset.
        out.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { out.write(String.format("%010d 00000 n \n", it).toByteArray()) }
        // startxref points back at the byte where the xref table begins.
        out.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        pdf.parentFile?.mkdirs()
        // The whole file is built in memory and written in one go, replacing any earlier file.
        pdf.writeBytes(out.toByteArray())
    }

    private fun uriOf(activity: Activity, file: File): Uri = FileProvider.getUriForFile(activity, AUTHORITY, file)

    private fun mimeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
}
