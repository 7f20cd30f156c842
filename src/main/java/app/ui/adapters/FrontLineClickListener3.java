/*
 * Opens WebViewActivity for the article at a fixed position of an ArticleAdapter, passing a module
 * tag, the localized frontline title taken from the adapter's Activity, and that article's URL as
 * extras under the keys "firebase_module", "title" and "url".
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;

public final class FrontLineClickListener3 implements View.OnClickListener {
    public final ArticleAdapter adapter;
    public final int position;

    public FrontLineClickListener3(ArticleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(adapter.getActivity(), WebViewActivity.class);
        intent.putExtra("firebase_module", "frontLine");
        intent.putExtra("title", adapter.getActivity().getString(R.string.frontline));
        intent.putExtra("url", adapter.getArticles().get(position).getUrl());
        adapter.getActivity().startActivity(intent);
    }
}
