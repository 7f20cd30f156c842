/*
 * Forwards a tap to VillaAccessAdapter's onItemClick callback with the item at the position given
 * on creation. The callback is read when the tap happens, so one assigned after binding still
 * receives it, and nothing happens while it is null.
 */
package app.ui.adapters;

import android.view.View;

import com.galvovik.hometeamns.models.VillaAccess;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class VillaAccessClickListener implements View.OnClickListener {
    public final VillaAccessAdapter adapter;
    public final int position;

    public VillaAccessClickListener(VillaAccessAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        VillaAccessAdapter adapter = this.adapter;
        Function1<? super VillaAccess, Unit> callback = adapter.onItemClick;
        if (callback != null) {
            callback.invoke(adapter.items.get(position));
        }
    }
}
