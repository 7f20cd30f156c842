/*
 * Opens one frontline article in WebViewActivity, passing as extras the article's URL, the
 * frontline title string and a "frontLine" module tag. On click, it reads the item from the
 * adapter's list using the position stored at bind time.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;

public final class FrontLineClickListener implements View.OnClickListener {
    public final FrontLineAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View it) {
        Intent intent = new Intent(adapter.activity, WebViewActivity.class);
        intent.putExtra("firebase_module", "frontLine");
        intent.putExtra("title", adapter.activity.getString(R.string.frontline));
        intent.putExtra("url", adapter.items.get(position).getUrl());
        adapter.activity.startActivity(intent);
    }

    public FrontLineClickListener(FrontLineAdapter frontLineAdapter, int i) {
        this.adapter = frontLineAdapter;
        this.position = i;
    }
}
