package com.galvovik.hometeamns.view;

import androidx.appcompat.app.AppCompatDialog;

import com.galvovik.hometeamns.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.InputStream;

import app.ui.PdfErrorListener;
import app.ui.PdfLoadDismissListener;
import app.ui.PdfLoadErrorListener;
import app.ui.PdfNoOpScrollListener;
import app.ui.PdfNoOpTouchListener;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import unnamed.CanvasNoOpRenderer;

/**
 * The loaded-stream callback of PDFActivity: a loaded stream is shown in the activity's PDF view,
 * whose listeners close the loading dialog; when nothing loaded, only the dialog is closed. A null
 * pair does nothing. PDFActivity does the same inline, so nothing creates this one.
 */
public final class PDFActivity$loadPDF$1 implements Function1<Pair<? extends InputStream, Boolean>, Unit> {
    public final PDFActivity this$0;
    public final AppCompatDialog $dialog;

    public PDFActivity$loadPDF$1(PDFActivity activity, AppCompatDialog dialog) {
        this.this$0 = activity;
        this.$dialog = dialog;
    }

    @Override
    public Unit invoke(Pair<? extends InputStream, Boolean> result) {
        if (result != null) {
            if (result.getSecond()) {
                PDFView pdfView = this$0.findViewById(R.id.pdf_view);
                pdfView.fromStream(result.getFirst())
                        .defaultPage(0)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .onDraw(CanvasNoOpRenderer.ZERO_RENDERER)
                        .onDrawAll(CanvasNoOpRenderer.ONE_RENDERER)
                        .onPageChange(PdfNoOpScrollListener.instance)
                        .onPageError(new PdfErrorListener(this))
                        .onTap(PdfNoOpTouchListener.instance)
                        .spacing(10)
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .onLoad(new PdfLoadDismissListener(this))
                        .onError(new PdfLoadErrorListener(this))
                        .load();
            } else if ($dialog != null) {
                $dialog.dismiss();
            }
        }
        return Unit.INSTANCE;
    }
}
