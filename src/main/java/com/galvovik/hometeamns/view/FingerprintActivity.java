/*
 * Shows the fingerprint screen and wires its skip and allow buttons, and both start HomeActivity
 * with the same intent flags, so either choice leads to the same place. Views are looked up
 * through a lazily created map from view id to view, so each id reaches findViewById once, as long
 * as it resolves to a view.
 */
package com.galvovik.hometeamns.view;

import app.ui.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvovik.hometeamns.R;

import java.util.HashMap;

public final class FingerprintActivity extends MainActivity {
   /**
    * Created on the first lookup rather than at construction, so it stays null until a view is
    * first requested.
    */
   public HashMap _$_findViewCache;

   // Looks a view up by id once and keeps it for later calls.
   public View _$_findCachedViewById(int viewId) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
      View view = cached;
      // A miss calls findViewById and stores the result, even a null one; a stored null reads as a
      // miss, so an id absent from the layout is looked up again on every call.
      if(cached == null) {
         view = this.findViewById(viewId);
         this._$_findViewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_fingerprint);
      ((Button)this._$_findCachedViewById(R.id.btn_skip)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent(FingerprintActivity.this, HomeActivity.class);
            intent.addFlags(335577088);
            FingerprintActivity.this.startActivity(intent);
         }
      });
      ((Button)this._$_findCachedViewById(R.id.btn_allow)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The allow handler builds the same intent as the skip handler, so no other permission
            // step runs from this screen.
            Intent intent = new Intent(FingerprintActivity.this, HomeActivity.class);
            intent.addFlags(335577088);
            FingerprintActivity.this.startActivity(intent);
         }
      });
   }
}
