package app.villa.access2;

import android.content.Context;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.access.fragment.ViewMapFragment$loadPDF$1;

/**
 * Tells the user which page failed; loading itself is not retried here.
 */
public final class PdfLoadErrorListener implements a.d.a.a.g.e {
   public final ViewMapFragment$loadPDF$1 owner;

   public PdfLoadErrorListener(ViewMapFragment$loadPDF$1 owner) {
      this.owner = owner;
   }

   @Override
   public final void a(int page, Throwable error) {
      Context context = this.owner.this$0.v0();
      // The page number is shown exactly as received.
      GlobalFunctionKt.showShortToast(context, "Error while opening page " + page);
   }
}
