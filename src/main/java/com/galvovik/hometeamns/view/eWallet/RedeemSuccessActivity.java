/*
 * Shows the result of a voucher redemption. onCreate reads four string extras from the launching
 * intent (title, redemptionCode, redeemedAt and redeemed), puts each into its own TextView and
 * gives the back-to-home button a HomeNavigationListener. Back starts HomeActivity with fixed
 * flags instead of finishing this screen. Each resume logs a screen view, relying on the analytics
 * field that onCreate sets.
 */
package com.galvovik.hometeamns.view.eWallet;

import app.ewallet.voucher.HomeNavigationListener;
import app.util.AppUtilsKt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.HomeActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AppCompatActivity;

public final class RedeemSuccessActivity extends AppCompatActivity {
   /**
    * Set in onCreate and read in onResume; onResume throws if it is still null.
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
      // A miss calls findViewById and caches the result; a cached null counts as a miss, so it is
      // looked up again.
      if(cached == null) {
         view = this.findViewById(viewId);
         this._$_findViewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_redeem_success);
      this.analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
      ((Button)this._$_findCachedViewById(R.id.btn_back_to_home)).setOnClickListener(new HomeNavigationListener(this));
      // A missing extra yields null, which is passed to setText unchanged.
      String title = this.getIntent().getStringExtra("title");
      String redemptionCode = this.getIntent().getStringExtra("redemptionCode");
      String redeemedAt = this.getIntent().getStringExtra("redeemedAt");
      String redeemed = this.getIntent().getStringExtra("redeemed");
      TextView textView = (TextView)this._$_findCachedViewById(R.id.txt_e_wallet_voucher_title);
      // Throws if the view is absent from the layout, before any text is set.
      Intrinsics.checkNotNullExpressionValue(textView, "txt_e_wallet_voucher_title");
      textView.setText(title);
      textView = (TextView)this._$_findCachedViewById(R.id.txt_redemption_code);
      Intrinsics.checkNotNullExpressionValue(textView, "txt_redemption_code");
      textView.setText(redemptionCode);
      textView = (TextView)this._$_findCachedViewById(R.id.txt_redemption_on);
      Intrinsics.checkNotNullExpressionValue(textView, "txt_redemption_on");
      // The extra named redeemed goes to the txt_redemption_on view, and redeemedAt goes to
      // txt_redemption_at below.
      textView.setText(redeemed);
      textView = (TextView)this._$_findCachedViewById(R.id.txt_redemption_at);
      Intrinsics.checkNotNullExpressionValue(textView, "txt_redemption_at");
      textView.setText(redeemedAt);
   }

   @Override
   public void onBackPressed() {
      // super is not called, so back does not finish this activity; it only starts HomeActivity.
      Intent intent = new Intent(this, HomeActivity.class);
      intent.addFlags(335577088);
      this.startActivity(intent);
   }

   @Override
   public void onResume() {
      super.onResume();
      FirebaseAnalytics firebaseAnalytics = this.analytics;
      if(firebaseAnalytics != null) {
         AppUtilsKt.logScreenView(firebaseAnalytics, "my_account_e_wallet_voucher_redeemed_success");
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
         throw null;
      }
   }
}
