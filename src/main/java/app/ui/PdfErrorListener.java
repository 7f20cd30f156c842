package app.ui;

import a.d.a.a.g.e;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.PDFActivity$loadPDF$1;

public final class PdfErrorListener implements e {

    public final PDFActivity$loadPDF$1 owner;

    public PdfErrorListener(PDFActivity$loadPDF$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void a(int i, Throwable th) {
        // Only the page number reaches the user; the throwable is discarded.
        GlobalFunctionKt.showMessage(this.owner.this$0, "Error while opening page " + i);
    }
}
