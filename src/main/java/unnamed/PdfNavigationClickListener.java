/*
 * Click handler for the PDF screen. caseIndex 0 exits through the exit helper, and 1 jumps to the
 * home screen that matches the login state.
 */
package unnamed;

import app.storage.SharedPrefManager;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.PDFActivity;

public final class PdfNavigationClickListener implements View.OnClickListener {
    // Selects which of the click handlers sharing this class runs.
    public final int caseIndex;
    public final Object activity;

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                ((PDFActivity) activity).getAppExitHelper().exit();
                return;
            case 1:
                Intent intent;

                // The login flag from the shared preferences singleton picks HomeActivity or
                // GuestHomeActivity.
                if (SharedPrefManager.Companion.getInstance((PDFActivity) activity).isLoggedIn()) {
                    intent = new Intent((PDFActivity) activity, HomeActivity.class);
                } else
                    intent = new Intent((PDFActivity) activity, GuestHomeActivity.class);


                // NEW_TASK together with CLEAR_TASK empties the current task before the home
                // screen starts, so Back does not return to the PDF.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ((PDFActivity) activity).startActivity(intent);
                return;
        }

        // Unknown caseIndex values throw a NullPointerException.
        throw null;
    }

    public PdfNavigationClickListener(int caseIndex, Object activity) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
