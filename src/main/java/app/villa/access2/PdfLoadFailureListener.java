/*
 * Document load error listener for the PDF viewer. It dismisses the callback's dialog if one is
 * present, then shows a toast with either a fixed corrupted-file message or the error's own text.
 */
package app.villa.access2;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.access.fragment.PdfLoadCallback;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;

public final class PdfLoadFailureListener implements OnErrorListener {
   public final PdfLoadCallback owner;

   public PdfLoadFailureListener(PdfLoadCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void onError(Throwable error) {
      AppCompatDialog dialog = this.owner.getDialog();
      if (dialog != null) {
         dialog.dismiss();
      }

      // The match runs on toString, which holds the exception's class name and message, so
      // "corrupted" in either one selects the fixed message.
      if (error.toString().contains("corrupted")) {
         Context context = this.owner.getOwner().requireContext();
         GlobalFunctionKt.showShortToast(context, "The file is corrupted!");
      } else {
         Context context = this.owner.getOwner().requireContext();
         GlobalFunctionKt.showShortToast(context, error.toString());
      }

   }
}
