/*
 * On a failed PDF load, dismisses the owner's $dialog if present and shows a short toast.
 */
package app.ui;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import androidx.appcompat.app.AppCompatDialog;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.PDFActivity$loadPDF$1;

public final class PdfLoadErrorListener implements OnErrorListener {

    public final PDFActivity$loadPDF$1 owner;

    public PdfLoadErrorListener(PDFActivity$loadPDF$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(Throwable th) {
        AppCompatDialog dialog = this.owner.$dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        String obj = th.toString();
        // The match is case-sensitive and covers the whole toString(), class name included. The
        // fixed corrupted-file message is shown only then; otherwise the raw error text is shown.
        if (obj.contains("corrupted")) {
            GlobalFunctionKt.showShortToast(this.owner.this$0, "The file is corrupted!");
        } else {
            GlobalFunctionKt.showShortToast(this.owner.this$0, th.toString());
        }
    }
}
