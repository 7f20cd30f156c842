package app.villa.access2;

import com.galvovik.hometeamns.view.villa.access.fragment.ViewMapFragment$loadPDF$1;

/**
 * Hides the loading dialog once the document opens; the page count is not used.
 */
public final class PdfLoadSuccessListener implements a.d.a.a.g.c {
   public final ViewMapFragment$loadPDF$1 owner;

   public PdfLoadSuccessListener(ViewMapFragment$loadPDF$1 owner) {
      this.owner = owner;
   }

   @Override
   public final void a(int pages) {
      t2.b.c.p dialog = this.owner.$dialog;
      // The dialog may be absent, so dismissal is skipped then.
      if (dialog != null) {
         dialog.dismiss();
      }

   }
}
