/*
 * Builds the navigation drawer rows and routes their taps. Binding sets each row's title and icon,
 * tints both according to the item's checked state, and attaches a SidebarClickListener for that
 * position. The listener reads the items, the activity and the link fields held here, and calls
 * openWebView to launch the web view screen. onItemClickListener is an optional public callback
 * that the listener calls before it navigates; it stays null unless a caller assigns it.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.SidebarItem;
import com.galvovik.hometeamns.view.WebViewActivity;

import java.util.List;

import app.util.AppUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SidebarAdapter extends RecyclerView.Adapter {
   /**
    * Shared with SidebarClickListener, which reads it by the position captured at bind time.
    */
   public final List<SidebarItem> items;
   public final Activity activity;
   /**
    * These four strings are used only as extras when the points screen opens from the drawer.
    */
   public final String faqUrl;
   public final String faqName;
   public final String feedbackUrl;
   public final String feedbackTitle;
   /**
    * Set from outside; when null, taps skip straight to navigation.
    */
   public Function1<? super SidebarItem, Unit> onItemClickListener;

   @Override
   public int getItemCount() {
      return this.items.size();
   }


   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      SidebarAdapter.SidebarViewHolder holder1 = (SidebarAdapter.SidebarViewHolder)holder;

      holder1.titleView.setText(((SidebarItem)this.items.get(position)).getTitle());

      // Only an exact empty string selects the bundled drawable from getImage. Intrinsics.areEqual
      // handles null, so a null value is not equal to "" and goes to the base64 loader like any
      // other text.
      String base_64= ((SidebarItem)this.items.get(position)).getBase64();

      if(!Intrinsics.areEqual(base_64, "")){
         AppUtilsKt.loadImageBase64(holder1.iconView, base_64);
      }
      else{
         holder1.iconView.setImageResource(((SidebarItem)this.items.get(position)).getImage());
      }

      // Both branches set the icon tint and text colour, so a recycled row never keeps the colours
      // of its previous item.
      if(((SidebarItem)this.items.get(position)).isChecked()){
         // SRC_IN paints the tint colour over the icon's shape and keeps its transparency, so any
         // icon source shows in one flat colour.
         holder1.iconView.setColorFilter(activity.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
         holder1.titleView.setTextColor(activity.getColor(R.color.colorPrimary));
      }
      else{
         holder1.iconView.setColorFilter(activity.getColor(R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN);
         holder1.titleView.setTextColor(activity.getColor(R.color.colorDarkGrey));
      }

      // A fresh listener on each bind ties the tap to the item now shown at this position.
      holder1.rowLayout.setOnClickListener(new SidebarClickListener(this, position));
   }


   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_sidebar, parent, false);
      return (SidebarAdapter.SidebarViewHolder)(new SidebarAdapter.SidebarViewHolder(view));
   }

   public SidebarAdapter(List<SidebarItem> list, Activity activity, String faqURL, String faqName, String feedbackURL, String feedbackTitle) {
      super();
      this.items = list;
      this.activity = activity;
      this.faqUrl = faqURL;
      this.faqName = faqName;
      this.feedbackUrl = feedbackURL;
      this.feedbackTitle = feedbackTitle;
   }

   /**
    * Every tap that resolves to a link ends here. The listener passes type 1 for the chat item and
    * 0 everywhere else, and an empty firebase_module for most items.
    */
   public final void openWebView(String title, String url, int type, String firebase_module){
         Intent intent = new Intent(activity, WebViewActivity.class);
         intent.putExtra("firebase_module", firebase_module);
         intent.putExtra("title", title);
         intent.putExtra("url", url);
         intent.putExtra("type",type);
         activity.startActivity(intent);
   }

   public static final class SidebarViewHolder extends RecyclerView.ViewHolder {
      public final View rootView;
      public final TextView titleView;
      public final ImageView iconView;
      public final RelativeLayout rowLayout;


      public SidebarViewHolder(View view) {
         super(view);
         this.rootView = view;
         View child = this.rootView.findViewById(R.id.txt_sidebar);
         this.titleView = (TextView)child;
         child = this.rootView.findViewById(R.id.img_sidebar);
         this.iconView = (ImageView)child;
         child = this.rootView.findViewById(R.id.rlt_side_bar);
         this.rowLayout = (RelativeLayout)child;
      }
   }
}
