/*
 * A stateless button handler that only dismisses its dialog; TacUriDownloadCallback passes its
 * single INSTANCE to showConfirmDialog after the openPdfUri handler.
 */
package app.ui.villa;

import android.content.DialogInterface;

public final class UriDialogDismissListener implements DialogInterface.OnClickListener {
    public static final UriDialogDismissListener INSTANCE = new UriDialogDismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public UriDialogDismissListener() {
    }
}
