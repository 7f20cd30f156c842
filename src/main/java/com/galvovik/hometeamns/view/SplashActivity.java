/*
 * Splash screen that runs root checks in onCreate, then either opens RootMessageActivity and
 * finishes itself or posts a SplashNavigator on the main looper to run after delayMillis. onCreate
 * also sets the analytics field. onResume and onNewIntent read that field when the intent carries
 * a notification_action extra of "general", so both depend on onCreate having run first.
 */
package com.galvovik.hometeamns.view;

import app.ui.MainActivity;
import app.ui.SplashNavigator;
import app.util.AppUtilsKt;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.galvovik.hometeamns.R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class SplashActivity extends MainActivity {
   /**
    * The wait in milliseconds before SplashNavigator runs when no root indicator is found.
    */
   public final long delayMillis = (long)3000;
   public FirebaseAnalytics analytics;

   public SplashActivity() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_splash);
      this.analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);

      // Root indicators: a test-keys build, the Superuser app, a working su binary or an installed BusyBox.
      String buildTags = Build.TAGS;
      // rootIndicator collects the first three checks; rootDetected starts true and drops to
      // rootIndicator only when the BusyBox lookup fails, so an installed BusyBox on its own
      // counts as root.
      boolean rootIndicator = false;
      boolean rootDetected = true;
      if(buildTags != null && buildTags.contains("test-keys")) {
         rootIndicator = true;
      }

      // Any error while reading the file is swallowed and leaves the indicator as it was.
      try {
         if(new File("/system/app/Superuser.apk").exists()) {
            rootIndicator = true;
         }
      } catch (Throwable ignored) {
      }

      // If exec throws, the break skips the assignment at the end of the block; if su starts, the
      // process is destroyed at once and root is flagged.
      suCheck: {
         Process process;
         try {
            process = Runtime.getRuntime().exec("su");
         } catch (Exception e) {
            break suCheck;
         }

         if(process != null) {
            try {
               process.destroy();
            } catch (Exception ignored) {
            }
         }

         rootIndicator = true;
      }

      PackageManager packageManager = this.getPackageManager();
      try {
         // The returned package info is discarded; only whether the lookup throws
         // NameNotFoundException matters.
         packageManager.getPackageInfo("stericson.busybox", 1);
      } catch (PackageManager.NameNotFoundException e) {
         rootDetected = rootIndicator;
      }

      // Example: no test-keys tag, no Superuser.apk, su failing and no BusyBox package give
      // rootDetected false, so the delayed navigation is posted.
      if(rootDetected) {
         Intent intent = new Intent(this, RootMessageActivity.class);
         intent.addFlags(335577088);
         this.startActivity(intent);
         // Finishing removes the splash, so the message screen does not sit on top of it.
         this.finish();
      } else {
         (new Handler(Looper.getMainLooper())).postDelayed(new SplashNavigator(this), this.delayMillis);
      }
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      String action;
      if(intent != null) {
         action = intent.getStringExtra("notification_action");
      } else {
         action = null;
      }

      // A null intent or a missing extra gives a null action, which areEqual treats as unequal to
      // "general", so nothing is logged.
      if(Intrinsics.areEqual(action, "general")) {
         FirebaseAnalytics firebaseAnalytics = this.analytics;
         if(firebaseAnalytics != null) {
            AppUtilsKt.logPushNotificationTap(firebaseAnalytics, "general");
         } else {
            // The helper always throws, so the throw null after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      Intent intent = this.getIntent();
      String action;
      if(intent != null) {
         action = intent.getStringExtra("notification_action");
      } else {
         action = null;
      }

      // This check runs on every resume, so returning to the splash while its intent still carries
      // "general" logs the tap again.
      if(Intrinsics.areEqual(action, "general")) {
         FirebaseAnalytics firebaseAnalytics = this.analytics;
         if(firebaseAnalytics != null) {
            AppUtilsKt.logPushNotificationTap(firebaseAnalytics, "general");
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            throw null;
         }
      }
   }
}
