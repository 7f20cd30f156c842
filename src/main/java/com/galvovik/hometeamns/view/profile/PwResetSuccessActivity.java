/*
 * Confirms a password reset or change. Both the submit button and back start LoginActivity with
 * the same fixed flags. onResume logs a screen view whose name depends on the firebase_module
 * extra. The submit button is looked up through the same lazy id-to-view cache the other screens
 * use, written inline in onCreate.
 */
package com.galvovik.hometeamns.view.profile;

import app.ui.MainActivity;
import app.util.AppUtilsKt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.login.LoginActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class PwResetSuccessActivity extends MainActivity {
   public FirebaseAnalytics analytics;
   public HashMap _$_findViewCache;

   @Override
   public void onBackPressed() {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.addFlags(335577088);
      this.startActivity(intent);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_pw_reset_success);
      this.analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      // Only this one id goes through the cache, and a cached null is looked up again.
      View submitButton = (View)this._$_findViewCache.get(Integer.valueOf(R.id.btn_resetPw_success_submit));
      if(submitButton == null) {
         submitButton = this.findViewById(R.id.btn_resetPw_success_submit);
         this._$_findViewCache.put(Integer.valueOf(R.id.btn_resetPw_success_submit), submitButton);
      }

      ((Button)submitButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent(PwResetSuccessActivity.this, LoginActivity.class);
            intent.addFlags(335577088);
            PwResetSuccessActivity.this.startActivity(intent);
         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();
      String module = this.getIntent().getStringExtra("firebase_module");
      // screenName stays empty unless the module is "reset" or "change_password", and an empty
      // name skips logging below.
      String screenName = "";
      // Switch on the module name by its hash code.
      if(module != null) {
         int hash = module.hashCode();
         if(hash != -958726582) {
            // A hash match alone is not enough; equals confirms the string, so another module with
            // a colliding hash leaves screenName empty.
            if(hash == 108404047 && module.equals("reset")) {
               screenName = "reset_password_success";
            }
         } else if(module.equals("change_password")) {
            screenName = "my_account_change_password_success";
         }
      }

      // Example: module "reset" logs reset_password_success, while a null or unknown module logs
      // nothing.
      if(!Intrinsics.areEqual(screenName, "")) {
         FirebaseAnalytics firebaseAnalytics = this.analytics;
         if(firebaseAnalytics != null) {
            AppUtilsKt.logScreenView(firebaseAnalytics, screenName);
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
         }
      }
   }
}
