/*
 * Opens a web view for the front-line item at a fixed position in a FrontLineAdapter3's list. It
 * starts WebViewActivity from that adapter's activity, passing the item's URL, the localized
 * front-line title and a module tag of "frontLine" as extras.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;

public final class FrontLineClickListener4 implements View.OnClickListener {
    public final FrontLineAdapter3 adapter;
    public final int position;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, WebViewActivity.class);
        intent.putExtra("firebase_module", "frontLine");
        intent.putExtra("title", this.adapter.activity.getString(R.string.frontline));
        intent.putExtra("url", this.adapter.list.get(this.position).getUrl());
        this.adapter.activity.startActivity(intent);
    }

    public FrontLineClickListener4(FrontLineAdapter3 frontLineAdapter3, int i) {
        this.adapter = frontLineAdapter3;
        this.position = i;
    }
}
