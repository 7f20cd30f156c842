/*
 * Sends both kinds, 0 and 1, to the VillaActivity's onBackPressed, so either button acts like the
 * system Back key.
 */
package unnamed;

import android.view.View;

import com.galvovik.hometeamns.view.villa.VillaActivity;

public final class VillaBackClickListener implements View.OnClickListener {
    /**
     * Any kind other than 0 or 1 makes onClick throw a NullPointerException.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(final View v) {
        switch (this.kind) {
            default: {
                throw null;
            }
            case 1: {
                ((VillaActivity)this.target).onBackPressed();
                return;
            }
            case 0: {
                ((VillaActivity)this.target).onBackPressed();
                return;
            }
        }
    }

    public VillaBackClickListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
}
