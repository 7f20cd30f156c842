/*
 * Opens WebViewActivity for one item of a HomeEventsAdapter when a view is tapped, passing the
 * adapter's type and title and the item's URL as the "firebase_module", "title" and "url" extras.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.WebViewActivity;

public final class WebLinkClickListener implements View.OnClickListener {
    public final HomeEventsAdapter adapter;
    public final int position;
    public WebLinkClickListener(HomeEventsAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.activity, WebViewActivity.class);
        intent.putExtra("firebase_module", adapter.type);
        intent.putExtra("title", adapter.title);
        intent.putExtra("url", adapter.items.get(position).getUrl());
        adapter.activity.startActivity(intent);
    }
}
