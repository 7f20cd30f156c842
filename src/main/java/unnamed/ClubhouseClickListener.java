/*
 * Routes clicks from a ClubhouseActivity to one of five actions chosen by the mode fixed at
 * construction: exit through the activity's exit helper, hide the soft keyboard, or switch to tab
 * 1, 2 or 3. The host is held as Object and cast on every click, so a host that is not a
 * ClubhouseActivity fails with ClassCastException only when clicked.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ClubhouseClickListener implements View.OnClickListener {

    public final int mode;
    public final Object host;

    public ClubhouseClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ((ClubhouseActivity) host).getAppExitHelper().exit();
                break;
            case 1:
                // The keyboard is hidden using the focused view's window token, so nothing happens
                // when no view has focus.
                View focusView = ((ClubhouseActivity) host).getCurrentFocus();
                if (focusView != null) {
                    Object systemService = ((ClubhouseActivity) host).getSystemService("input_method");
                    InputMethodManager inputManager = (InputMethodManager) (systemService instanceof InputMethodManager ? systemService : null);
                    if (inputManager != null) {
                        Intrinsics.checkNotNullExpressionValue(focusView, "view");
                        inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                }
                break;
            case 2:
                ((ClubhouseActivity) host).showTab(1);
                break;
            case 3:
                ((ClubhouseActivity) host).showTab(2);
                break;
            case 4:
                ((ClubhouseActivity) host).showTab(3);
                break;
            default:
                // Any mode outside 0 to 4 throws NullPointerException on click.
                throw null;
        }
    }

}
