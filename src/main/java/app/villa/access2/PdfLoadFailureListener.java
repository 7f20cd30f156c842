package app.villa.access2;

import android.content.Context;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.access.fragment.ViewMapFragment$loadPDF$1;

/**
 * Always hides the loading dialog before reporting the error.
 */
public final class PdfLoadFailureListener implements a.d.a.a.g.b {
   public final ViewMapFragment$loadPDF$1 owner;

   public PdfLoadFailureListener(ViewMapFragment$loadPDF$1 owner) {
      this.owner = owner;
   }

   @Override
   public final void a(Throwable error) {
      t2.b.c.p dialog = this.owner.$dialog;
      if (dialog != null) {
         dialog.dismiss();
      }

      // The match is on the whole toString(), class name included, so the text is case-sensitive.
      // Any other error is shown as raw toString() text.
      if (error.toString().contains("corrupted")) {
         Context context = this.owner.this$0.v0();
         GlobalFunctionKt.showShortToast(context, "The file is corrupted!");
      } else {
         Context context = this.owner.this$0.v0();
         GlobalFunctionKt.showShortToast(context, error.toString());
      }

   }
}
