/*
 * Shows a PDF fetched from a URL passed in the launching intent. The toolbar title comes from the
 * intent, and both toolbar areas act as back. A progress dialog is shown first. PdfStreamLoader
 * then opens the stream through a BackgroundExecutor, and its Pair result reaches the callback,
 * which either hands the stream to PDFView or shows a failure toast.
 */
package com.galvovik.hometeamns.view

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.biometric.BackgroundExecutor
import app.biometric.CallbackRunnable
import app.ui.MainActivity
import com.github.barteksc.pdfviewer.PDFView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.createProgressDialog
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Callable

class PDFActivity : MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)

        // Clears only the light-status-bar bit with a bitwise AND of its inverse, so the status
        // bar icons draw light over the primary colour set next, and other flags are kept.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        val pdfTitle = intent.getStringExtra("title")
        val title = findViewById<TextView>(R.id.txt_toolbar_title)
        title.text = pdfTitle

        findViewById<RelativeLayout>(R.id.rlt_pdf_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.ln_pdf_toolbar_home).setOnClickListener {
            onBackPressed()
        }

        val pdfUrl = intent.getStringExtra("pdf_url")

        val progress = createProgressDialog(this)
        progress?.show()

        val executor = BackgroundExecutor()
        // A missing "pdf_url" extra becomes the text "null" through toString(), which URL rejects,
        // so the loader reports failure instead of getting a null.
        val loader = PdfStreamLoader(pdfUrl.toString())
        // A null result skips both branches below, so neither path dismisses the dialog or shows
        // the toast.
        executor.executor.execute(CallbackRunnable(executor, loader) { loaded ->
            // The loader's Pair arrives untyped through CallbackRunnable.
            @Suppress("UNCHECKED_CAST")
            val result = loaded as Pair<InputStream?, Boolean>?
            if (result != null) {
                val inputStream = result.first
                val success = result.second
                // The flag mirrors whether openStream succeeded; on true the stream is non-null.
                if (success) {
                    val pdfView = findViewById<PDFView>(R.id.pdf_view)
                    // The dialog is dismissed on first render, on load or on error, whichever
                    // fires first; the later dismiss calls act on an already dismissed dialog.
                    pdfView.fromStream(inputStream)
                        .defaultPage(0)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .onDraw { _, _, _, _ -> }
                        .onDrawAll { _, _, _, _ -> }
                        .onPageChange { _, _ -> }
                        .onRender { _ -> progress?.dismiss() }
                        .onPageScroll { _, _ -> }
                        .enableAnnotationRendering(true)
                        .password(null)
                        .scrollHandle(null)
                        .enableAntialiasing(true)
                        .spacing(10)
                        .onLoad { progress?.dismiss() }
                        .onError { progress?.dismiss() }
                        .load()
                } else {
                    // Failure path: the dialog must be closed here because PDFView never runs, so
                    // none of its callbacks would dismiss it.
                    progress?.dismiss()
                    Toast.makeText(this, "Unable to load PDF", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Opens the URL stream and turns any exception into Pair(null, false), so callers test the
     * Boolean instead of catching.
     */
    class PdfStreamLoader(private val url: String) : Callable<Pair<InputStream?, Boolean>> {
        override fun call(): Pair<InputStream?, Boolean> {
            return try {
                // The stream is returned open; closing it is left to whoever reads it, here
                // PDFView.
                val stream = URL(url).openStream()
                Pair(stream, true)
            } catch (e: Exception) {
                Log.e("PDFActivity", "Failed to open PDF stream", e)
                Pair(null, false)
            }
        }
    }
}
