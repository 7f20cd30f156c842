/*
 * Handles the two exits from the facilities status screen. Mode 0 opens HomeActivity with
 * isDrawerOpen set to true, and mode 1 reopens FacilitiesActivity with isFromPayment set to true.
 * Both intents carry the same flag set that the facilities screen uses for its home navigation.
 * Other modes reach throw null.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesStatusActivity;

public final class FacilitiesStatusClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Must be a FacilitiesStatusActivity; it is cast on each click and is the context each intent
     * is built from.
     */
    public final Object host;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                Intent intent = new Intent((FacilitiesStatusActivity) this.host, HomeActivity.class);
                intent.putExtra("isDrawerOpen", true);
                intent.addFlags(0x14008000);
                ((FacilitiesStatusActivity) this.host).startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent((FacilitiesStatusActivity) this.host, FacilitiesActivity.class);
                intent.putExtra("isFromPayment", true);
                intent.addFlags(0x14008000);
                ((FacilitiesStatusActivity) this.host).startActivity(intent);
                break;
            }
            default: {
                throw null;
            }
        }
    }

    public FacilitiesStatusClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }
}
