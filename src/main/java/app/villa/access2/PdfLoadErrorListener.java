/*
 * Per-page error listener for the PDF viewer. When a page fails, it shows a short toast naming
 * that page number, using the context of the fragment returned by the callback's getOwner.
 */
package app.villa.access2;

import android.content.Context;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.access.fragment.PdfLoadCallback;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

public final class PdfLoadErrorListener implements OnPageErrorListener {
   public final PdfLoadCallback owner;

   public PdfLoadErrorListener(PdfLoadCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void onPageError(int page, Throwable error) {
      Context context = this.owner.getOwner().requireContext();
      GlobalFunctionKt.showShortToast(context, "Error while opening page " + page);
   }
}
