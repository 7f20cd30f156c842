/*
 * Handles the FrontLine magazine screen's clicks by mode: exit, home, search, and stepping a
 * looping image slider back or forward. The slider modes read and write the host's currentSlide,
 * viewPager, sliders, slideHandler and dotViews, so they rely on the activity having filled these
 * before the click. Each step first cancels pending slideHandler callbacks and messages. It then
 * moves the pager and page dots to the new index and calls startSlideshow again.
 */
package unnamed;

import app.storage.SharedPrefManager;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineDetailsActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;

public final class FrontLineClickListener implements View.OnClickListener {
    public final int mode;
    public final Object host;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                ((FrontLineMagazineActivity) this.host).getAppExitHelper().exit();
                break;
            }
            // Guests are sent to GuestHomeActivity with no extra flags. Logged-in users take the
            // same exit path as mode 0.
            case 1: {
                if (!SharedPrefManager.Companion.getInstance((FrontLineMagazineActivity) this.host).isLoggedIn()) {
                    Intent intent = new Intent((FrontLineMagazineActivity) this.host, GuestHomeActivity.class);
                    ((FrontLineMagazineActivity) this.host).startActivity(intent);
                    break;
                }
                ((FrontLineMagazineActivity) this.host).getAppExitHelper().exit();
                break;
            }
            // Hides the soft keyboard first, but only when some view has focus and the
            // input-method service is available. It then opens the details screen in search mode,
            // with the search box text as "name". An empty box sends an empty string.
            case 2: {
                View focusedView = ((FrontLineMagazineActivity) this.host).getCurrentFocus();
                if (focusedView != null) {
                    Object systemService = ((FrontLineMagazineActivity) this.host).getSystemService("input_method");
                    InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }

                Intent intent = new Intent((FrontLineMagazineActivity) this.host, FrontLineDetailsActivity.class);
                EditText editText = (EditText) ((FrontLineMagazineActivity) this.host).findCachedViewById(R.id.ed_search_magazine);
                intent.putExtra("name", editText.getText().toString());
                intent.putExtra("type", "search");
                ((FrontLineMagazineActivity) this.host).startActivity(intent);
                break;
            }
            // Runs only when a slide has been set (currentSlide is not -1), the pager exists and
            // there is at least one slider. Otherwise the click is ignored.
            case 3: {
                if (((FrontLineMagazineActivity) this.host).currentSlide != -1 && ((FrontLineMagazineActivity) this.host).viewPager != null && ((FrontLineMagazineActivity) this.host).sliders.size() > 0) {
                    ((FrontLineMagazineActivity) this.host).slideHandler.removeCallbacksAndMessages(null);
                    int slide = ((FrontLineMagazineActivity) this.host).currentSlide;
                    // Wraps backward. With 4 sliders, slide 0 becomes 4 here and then 3 below,
                    // which is the last index; slide 2 simply becomes 1.
                    if (slide == 0) {
                        slide = ((FrontLineMagazineActivity) this.host).sliders.size();
                    }
                    ((FrontLineMagazineActivity) this.host).currentSlide = slide - 1;
                    ((FrontLineMagazineActivity) this.host).getViewPager().setCurrentItem(((FrontLineMagazineActivity) this.host).currentSlide);
                    GlobalFunctionKt.updatePageDots(((FrontLineMagazineActivity) this.host).currentSlide, ((FrontLineMagazineActivity) this.host).dotViews);
                    ((FrontLineMagazineActivity) this.host).startSlideshow();
                }
                break;
            }
            case 4: {
                // Same guard as the backward step, so an unset slide, missing pager or empty
                // slider list makes the click do nothing.
                if (((FrontLineMagazineActivity) this.host).currentSlide != -1 && ((FrontLineMagazineActivity) this.host).viewPager != null && ((FrontLineMagazineActivity) this.host).sliders.size() > 0) {
                    ((FrontLineMagazineActivity) this.host).slideHandler.removeCallbacksAndMessages(null);
                    int slide = ((FrontLineMagazineActivity) this.host).currentSlide;
                    // Wraps forward. With 4 sliders, slide 3 reaches 4, which equals the size, so
                    // it resets to 0; slide 1 becomes 2.
                    slide = slide + 1 == ((FrontLineMagazineActivity) this.host).sliders.size() ? 0 : ((FrontLineMagazineActivity) this.host).currentSlide + 1;
                    ((FrontLineMagazineActivity) this.host).currentSlide = slide;
                    ((FrontLineMagazineActivity) this.host).getViewPager().setCurrentItem(((FrontLineMagazineActivity) this.host).currentSlide);
                    GlobalFunctionKt.updatePageDots(((FrontLineMagazineActivity) this.host).currentSlide, ((FrontLineMagazineActivity) this.host).dotViews);
                    ((FrontLineMagazineActivity) this.host).startSlideshow();
                }
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public FrontLineClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }
}
