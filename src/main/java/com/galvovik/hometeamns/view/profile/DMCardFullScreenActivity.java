/*
 * Shows a membership card image full screen. The close icon gets a DMCardFullScreenClickListener,
 * the card height is set from the screen width, the image is loaded from the imageURL extra, and
 * the info extra fills a text view. The width comes from the activity's Display on API 30 and
 * above, and from the window manager's default display below that. onResume logs a screen view
 * using the analytics field set in onCreate.
 */
package com.galvovik.hometeamns.view.profile;

import app.profile.DMCardFullScreenClickListener;
import app.ui.MainActivity;
import app.util.AppUtilsKt;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class DMCardFullScreenActivity extends MainActivity {
   /**
    * Set in onCreate; onResume throws if it is still null.
    */
   public FirebaseAnalytics analytics;
   public HashMap _$_findViewCache;

   // Looks a view up by id once and keeps it for later calls.
   public View _$_findCachedViewById(int viewId) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
      View view = cached;
      if(cached == null) {
         view = this.findViewById(viewId);
         this._$_findViewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_dm_card_full_screen);
      this.analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
      ((ImageView)this._$_findCachedViewById(R.id.img_card_close)).setOnClickListener(new DMCardFullScreenClickListener(this));
      DisplayMetrics metrics = new DisplayMetrics();
      // From API 30 the activity's own Display supplies the metrics. If it is null, the
      // metrics stay zero and the height computed below comes out negative.
      if(Build.VERSION.SDK_INT >= 30) {
         Display display = this.getDisplay();
         if(display != null) {
            display.getMetrics(metrics);
         }
      } else {
         WindowManager windowManager = this.getWindowManager();
         Intrinsics.checkNotNullExpressionValue(windowManager, "this.windowManager");
         // Below API 30 the default display supplies the metrics, and the window manager is
         // checked for null first.
         windowManager.getDefaultDisplay().getMetrics(metrics);
      }

      // Card height follows the 300:190 card ratio of the width left after the side margins.
      int leftInset = (int)GlobalFunctionKt.dpToPx(this, 80.0F);
      int rightInset = (int)GlobalFunctionKt.dpToPx(this, 80.0F);
      // The multiplication is done in int and the division in float. Example: with a width of 1080
      // and dpToPx returning 220 for 80 dp, (1080 - 220 - 220) * 190 = 121600, and 121600 / 300 ≈
      // 405.33, which the next line truncates to 405.
      float cardHeight = (metrics.widthPixels - leftInset - rightInset) * 190 / 300.0F;
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (int)cardHeight);
      // These margins repeat the 80 dp subtracted in the height sum, so the card's width is the
      // width the height was derived from; changing one without the other breaks the ratio.
      params.leftMargin = (int)GlobalFunctionKt.dpToPx(this, 80.0F);
      params.rightMargin = (int)GlobalFunctionKt.dpToPx(this, 80.0F);
      params.topMargin = (int)GlobalFunctionKt.dpToPx(this, 10.0F);
      params.bottomMargin = (int)GlobalFunctionKt.dpToPx(this, 10.0F);
      CardView cardView = (CardView)this._$_findCachedViewById(R.id.cardView_dm_card);
      Intrinsics.checkNotNullExpressionValue(cardView, "cardView_dm_card");
      cardView.setLayoutParams(params);
      // String.valueOf turns a missing imageURL into the text "null", which is what loadImage then
      // receives.
      String imageUrl = this.getIntent().getStringExtra("imageURL");
      ImageView imageView = (ImageView)this._$_findCachedViewById(R.id.img_dm_full_card);
      Intrinsics.checkNotNullExpressionValue(imageView, "img_dm_full_card");
      AppUtilsKt.loadImage(imageView, String.valueOf(imageUrl), this);
      String info = this.getIntent().getStringExtra("info");
      TextView infoView = (TextView)this._$_findCachedViewById(R.id.txt_card_full_info);
      Intrinsics.checkNotNullExpressionValue(infoView, "txt_card_full_info");
      // A missing info extra is passed to setText as null.
      infoView.setText(info);
   }

   @Override
   public void onResume() {
      super.onResume();
      FirebaseAnalytics firebaseAnalytics = this.analytics;
      if(firebaseAnalytics != null) {
         AppUtilsKt.logScreenView(firebaseAnalytics, "my_account_digital_membership_card_landscape");
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
         throw null;
      }
   }
}
