/*
 * Handles the villa access screen's gym quantity stepper and tab switches for a
 * VillaAccessFragment, with rootView as that fragment's view. Modes 0 and 1 lower or raise
 * gymQuantity, bounded by 1 and by gymBalance, and refresh the count and the redeem label. Modes 2
 * to 4 recolor the tabs, fetch data when the chosen tab differs from currentTab, and show that
 * tab's content.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.villa.access.fragment.VillaAccessFragment;

import kotlin.jvm.internal.Intrinsics;

public final class VillaAccessClickListener3 implements View.OnClickListener {

    public final int mode;
    public final Object host;
    public final Object rootView;

    public VillaAccessClickListener3(int mode, Object host, Object rootView) {
        this.mode = mode;
        this.host = host;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Minus does nothing at 1; otherwise 3 becomes 2, for example, and the label reads
                // "Slide to Redeem (2)".
                if (((VillaAccessFragment) host).gymQuantity != 1) {
                    --((VillaAccessFragment) host).gymQuantity;
                    TextView gymNum = (TextView) ((View) rootView).findViewById(R.id.txt_gym_num);
                    gymNum.setText(String.valueOf(((VillaAccessFragment) host).gymQuantity) + "");
                    TextView seekBar = (TextView) ((View) rootView).findViewById(R.id.txt_seekBar);
                    Intrinsics.checkNotNullExpressionValue(seekBar, "view.txt_seekBar");
                    seekBar.setText("Slide to Redeem (" + ((VillaAccessFragment) host).gymQuantity + ')');
                    ((VillaAccessFragment) host).updateGymQuantityButtons();
                }
                break;
            case 1:
                // Plus stops when the quantity equals gymBalance; with a balance of 5, 4 becomes 5
                // and the next click does nothing.
                if (((VillaAccessFragment) host).gymQuantity != ((VillaAccessFragment) host).gymBalance) {
                    ++((VillaAccessFragment) host).gymQuantity;
                    TextView gymNum = (TextView) ((View) rootView).findViewById(R.id.txt_gym_num);
                    Intrinsics.checkNotNullExpressionValue(gymNum, "view.txt_gym_num");
                    gymNum.setText(String.valueOf(((VillaAccessFragment) host).gymQuantity) + "");
                    TextView seekBar = (TextView) ((View) rootView).findViewById(R.id.txt_seekBar);
                    Intrinsics.checkNotNullExpressionValue(seekBar, "view.txt_seekBar");
                    seekBar.setText("Slide to Redeem (" + ((VillaAccessFragment) host).gymQuantity + ')');
                    ((VillaAccessFragment) host).updateGymQuantityButtons();
                }
                break;
            case 2:
                ((VillaAccessFragment) host).updateTabColors("access_room", ((View) rootView));
                // The QR request runs only when currentTab differs from the clicked tab, and the
                // comparison is made before showTabContent is called.
                if (!Intrinsics.areEqual(((VillaAccessFragment) host).currentTab, "access_room")) {
                    ((VillaAccessFragment) host).requestVillaDoorQrCode();
                }
                ((VillaAccessFragment) host).showTabContent("access_room", ((View) rootView));
                break;
            case 3:
                ((VillaAccessFragment) host).updateTabColors("swimming_pool", ((View) rootView));
                if (!Intrinsics.areEqual(((VillaAccessFragment) host).currentTab, "swimming_pool")) {
                    ((VillaAccessFragment) host).requestPoolQrCode();
                }
                ((VillaAccessFragment) host).showTabContent("swimming_pool", ((View) rootView));
                break;
            case 4:
                ((VillaAccessFragment) host).updateTabColors("gym", ((View) rootView));
                // Gym info is fetched only when switching from another tab; the tab colors and
                // content update on every click.
                if (!Intrinsics.areEqual(((VillaAccessFragment) host).currentTab, "gym")) {
                    ((VillaAccessFragment) host).requestGymInfo();
                }
                ((VillaAccessFragment) host).showTabContent("gym", ((View) rootView));
                break;
            default:
                // Any mode outside 0 to 4 throws NullPointerException.
                throw null;
        }
    }

}
