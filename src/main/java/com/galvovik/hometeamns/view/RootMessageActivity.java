/*
 * Shows only the root message layout and adds no behaviour; SplashActivity opens it when its
 * checks find signs of a rooted device.
 */
package com.galvovik.hometeamns.view;

import android.os.Bundle;

import com.galvovik.hometeamns.R;

import androidx.appcompat.app.AppCompatActivity;

public final class RootMessageActivity extends AppCompatActivity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_root_message);
   }
}
