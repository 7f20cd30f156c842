/*
 * Opens a front line article in the web view screen. The link comes from the adapter's articles at
 * the position captured when the card was bound.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;

public final class FrontLineClickListener2 implements View.OnClickListener {
   public final FrontLineAdapter2 adapter;
   public final int position;

   @Override
   public final void onClick(View it) {
      Intent intent = new Intent(adapter.activity, WebViewActivity.class);
      intent.putExtra("firebase_module", "frontLine");
      intent.putExtra("title", adapter.activity.getString(R.string.frontline));
      // The tap reads the list at tap time, so the article shown must still sit at that index.
      intent.putExtra("url", adapter.articles.get(position).getUrl());
      adapter.activity.startActivity(intent);
   }

   public FrontLineClickListener2(FrontLineAdapter2 adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }
}
