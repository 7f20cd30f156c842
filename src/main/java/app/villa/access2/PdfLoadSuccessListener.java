/*
 * Load-complete listener for the PDF viewer. Once the document has loaded, it only dismisses the
 * dialog held by the callback; the page count passed in is ignored.
 */
package app.villa.access2;

import androidx.appcompat.app.AppCompatDialog;

import com.galvovik.hometeamns.view.villa.access.fragment.PdfLoadCallback;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

public final class PdfLoadSuccessListener implements OnLoadCompleteListener {
   public final PdfLoadCallback owner;

   public PdfLoadSuccessListener(PdfLoadCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void loadComplete(int pages) {
      AppCompatDialog dialog = this.owner.getDialog();
      if (dialog != null) {
         dialog.dismiss();
      }

   }
}
