/*
 * Dismisses the owner's $dialog once the PDF has finished loading. The page count passed in is
 * ignored, and a null dialog is skipped.
 */
package app.ui;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import androidx.appcompat.app.AppCompatDialog;

import com.galvovik.hometeamns.view.PDFActivity$loadPDF$1;

public final class PdfLoadDismissListener implements OnLoadCompleteListener {

    public final PDFActivity$loadPDF$1 owner;

    public PdfLoadDismissListener(PDFActivity$loadPDF$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void loadComplete(int i) {
        AppCompatDialog dialog = this.owner.$dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
