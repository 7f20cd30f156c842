/*
 * Completion action for a download saved as a File. When run, it closes the progress dialog if
 * there is one and shows a confirm dialog reporting the file as downloaded. The first handler
 * opens the file through the fragment's openPdfFile, and the second is FileDialogDismissListener,
 * which only closes the dialog.
 */
package app.ui.villa;

import android.content.Context;
import android.content.DialogInterface;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.fragment.VillaTACFragment;

import java.io.File;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import io.reactivex.functions.Action;

public final class TacFileDownloadCallback implements Action {
    public final VillaTACFragment fragment;
    public final AlertDialog progressDialog;
    public final String fileName;
    public final File file;

    @Override
    public final void run() {
        AppCompatDialog currentDialog = this.progressDialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        Context requireContext = this.fragment.requireContext();
        // The message appends " Downloaded" to the name, so "rules.pdf" gives "rules.pdf
        // Downloaded".
        String onDownloadComplete = this.fileName + " Downloaded";
        // Both button labels come from the activity's string resources.
        String string = this.fragment.requireActivity().getString(R.string.positive_button_2);
        String string2 = this.fragment.requireActivity().getString(R.string.negative_button);
        GlobalFunctionKt.showConfirmDialog(requireContext, "", onDownloadComplete, string, string2, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                TacFileDownloadCallback callback = TacFileDownloadCallback.this;
                VillaTACFragment villaTACFragment = callback.fragment;
                File downloadedFile = callback.file;
                villaTACFragment.openPdfFile(downloadedFile);
            }
        }, FileDialogDismissListener.INSTANCE);
    }

    /**
     * eVar is the progress dialog; null is accepted because run checks for it before dismissing.
     */
    public TacFileDownloadCallback(VillaTACFragment villaTACFragment, AlertDialog eVar, String str, File file) {
        this.fragment = villaTACFragment;
        this.progressDialog = eVar;
        this.fileName = str;
        this.file = file;
    }
}
