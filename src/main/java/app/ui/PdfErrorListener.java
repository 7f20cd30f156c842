/*
 * Reports a PDF page that fails to render with a short toast naming the page number, such as
 * "Error while opening page 3". The owner's this$0 is the toast's context.
 */
package app.ui;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.PDFActivity$loadPDF$1;

public final class PdfErrorListener implements OnPageErrorListener {

    public final PDFActivity$loadPDF$1 owner;

    public PdfErrorListener(PDFActivity$loadPDF$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageError(int i, Throwable th) {
        GlobalFunctionKt.showShortToast(this.owner.this$0, "Error while opening page " + i);
    }
}
