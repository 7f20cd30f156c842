/*
 * Completion action for a download known by its Uri. When run, it closes any progress dialog and
 * shows a confirm dialog saying the file was downloaded. The first handler passes the stored Uri
 * to the fragment's openPdfUri, and the second is UriDialogDismissListener, which just closes the
 * dialog.
 */
package app.ui.villa;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.fragment.VillaTACFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import io.reactivex.functions.Action;

public final class TacUriDownloadCallback implements Action {
    public final VillaTACFragment fragment;
    public final AlertDialog progressDialog;
    public final String fileName;
    public final Uri fileUri;

    @Override
    public final void run() {
        AppCompatDialog currentDialog = this.progressDialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        Context requireContext = this.fragment.requireContext();
        // The name is followed by " Downloaded", so "guide.pdf" is reported as "guide.pdf
        // Downloaded".
        String onDownloadComplete = this.fileName + " Downloaded";
        // Button labels are looked up in the activity's string resources.
        String string = this.fragment.requireActivity().getString(R.string.positive_button_2);
        String string2 = this.fragment.requireActivity().getString(R.string.negative_button);
        GlobalFunctionKt.showConfirmDialog(requireContext, "", onDownloadComplete, string, string2, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                TacUriDownloadCallback callback = TacUriDownloadCallback.this;
                VillaTACFragment villaTACFragment = callback.fragment;
                Uri uri = callback.fileUri;
                villaTACFragment.openPdfUri(uri);
            }
        }, UriDialogDismissListener.INSTANCE);
    }

    /**
     * eVar may be null; run skips the dismissal in that case.
     */
    public TacUriDownloadCallback(VillaTACFragment villaTACFragment, AlertDialog eVar, String str, Uri uri) {
        this.fragment = villaTACFragment;
        this.progressDialog = eVar;
        this.fileName = str;
        this.fileUri = uri;
    }
}
