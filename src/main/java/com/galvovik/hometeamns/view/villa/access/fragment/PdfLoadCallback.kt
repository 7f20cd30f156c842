/*
 * Takes the result of a PDF fetch as a nullable pair of stream and loaded flag. When the flag is
 * set, it streams the PDF into the layout's PDF viewer; when it is clear, it only dismisses the
 * optional dialog. A null pair does nothing.
 */
package com.galvovik.hometeamns.view.villa.access.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.villa.access2.NoOpPageListener
import app.villa.access2.NoTouchListener
import app.villa.access2.PdfLoadErrorListener
import app.villa.access2.PdfLoadFailureListener
import app.villa.access2.PdfLoadSuccessListener
import app.villa.access2.ViewMapFragment
import com.github.barteksc.pdfviewer.PDFView
import com.galvovik.hometeamns.R
import java.io.InputStream
import kotlin.Pair
import unnamed.NoOpDrawListener

/**
 * The instance is passed to the page-error, load-success and load-failure listeners, and owner and
 * dialog are public so that code holding it can reach them.
 */
class PdfLoadCallback(
    val owner: ViewMapFragment,
    private val view: View,
    val dialog: AlertDialog?
) : (Pair<InputStream, Boolean>?) -> Unit{
    override fun invoke(data: Pair<InputStream, Boolean>?) {
        data?.also { pair ->
            val (inputStream, isLoaded) = pair
            // Renders from the first page with vertical scrolling. Page and load errors are routed
            // to listeners that hold this callback. Unrendered pages keep the view's background
            // (white), as this viewer version has no invalid-page colour setting.
            if (isLoaded) {
                // The view must contain a PDFView with this id, because the lookup result is used
                // without a null check.
                view.findViewById<PDFView>(R.id.pdf_view).run {
                    fromStream(inputStream)
                        .password(null)
                        .defaultPage(0)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .onDraw(NoOpDrawListener.DEFAULT)
                        .onDrawAll(NoOpDrawListener.INSTANCE)
                        .onPageChange(NoOpPageListener.instance)
                        .onPageError(PdfLoadErrorListener(this@PdfLoadCallback))
                        .onTap(NoTouchListener.instance)
                        .spacing(10)
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .onLoad(PdfLoadSuccessListener(this@PdfLoadCallback))
                        .onError(PdfLoadFailureListener(this@PdfLoadCallback))
                        .load()
                }
            } else {
                // With the flag clear, the stream is neither read nor closed here; only the
                // dialog, if present, is dismissed.
                dialog?.dismiss()
            }
        }
    }
}
