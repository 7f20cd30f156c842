/*
 * Lists magazine articles as horizontal cards. onCreateViewHolder inflates the card layout, and
 * the holder looks up its image, title, category and row views once. onBindViewHolder fills them
 * from the article at the bound position. It also attaches a new FrontLineClickListener2 that
 * carries this adapter and the position. On a tap, that listener reads the articles and activity
 * fields to open the article's link.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FrontLineArticles;

import java.util.List;

import app.util.AppUtilsKt;

public final class FrontLineAdapter2 extends RecyclerView.Adapter {
   /**
    * Shared with FrontLineClickListener2, which reads it by the captured position when a card is
    * tapped.
    */
   public final List<FrontLineArticles> articles;
   /**
    * Used as the context for image loading here and as the launch context in the click listener.
    */
   public final Activity activity;

   @Override
   public int getItemCount() {
      return this.articles.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      FrontLineAdapter2.FrontLineViewHolder holder1 = (FrontLineAdapter2.FrontLineViewHolder)holder;

      holder1.titleView.setText(((FrontLineArticles)this.articles.get(position)).getTitle());
      holder1.categoryView.setText(((FrontLineArticles)this.articles.get(position)).getCategory());
      // The image is fetched by URL through the shared helper, with the activity passed as
      // context.
      AppUtilsKt.loadImage(holder1.imageView, ((FrontLineArticles)this.articles.get(position)).getImageURL(), this.activity);
      // The listener is replaced on every bind, so a recycled card opens the article now shown
      // rather than the one from its previous position.
      holder1.rowLayout.setOnClickListener(new FrontLineClickListener2(this, position));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_horizontal, parent, false);
      return (FrontLineAdapter2.FrontLineViewHolder)(new FrontLineAdapter2.FrontLineViewHolder(view));
   }

   public FrontLineAdapter2(List<FrontLineArticles> list, FragmentManager fragmentManager, Activity activity) {
      super();
      this.articles = list;
      this.activity = activity;
   }

   public static final class FrontLineViewHolder extends RecyclerView.ViewHolder {
      public final View rootView;
      public final ImageView imageView;
      public final TextView titleView;
      public final TextView categoryView;
      public final RelativeLayout rowLayout;

      public FrontLineViewHolder(View view) {
         super(view);
         this.rootView = view;
         View child = this.rootView.findViewById(R.id.img_fm_horizontal);
         this.imageView = (ImageView)child;
         child = this.rootView.findViewById(R.id.txt_fm_horizontal_title);
         this.titleView = (TextView)child;
         child = this.rootView.findViewById(R.id.txt_fm_horizontal_category);
         this.categoryView = (TextView)child;
         child = this.rootView.findViewById(R.id.rlt_fm_article_horizontal);
         this.rowLayout = (RelativeLayout)child;
      }
   }
}
