/*
 * Handles a tap on a drawer row. It first hands the tapped item to the adapter's optional
 * onItemClickListener, then switches on the item's id. Some ids open a native screen, some open
 * the item's reference link in the web view, and several prefer the link when one is present and
 * fall back to a native screen. Two ids start network calls instead, revoking the stored device
 * token or asking for volunteer profile access, and their callback classes handle the follow-up.
 * Unknown ids do nothing beyond the callback.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.adapters.RevokeDeviceTokenCallback;
import com.galvovik.hometeamns.adapters.VolunteerProfileCallback;
import com.galvovik.hometeamns.models.SidebarItem;
import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.frontline.FrontLineMagazineActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;
import com.galvovik.hometeamns.view.points.MyPointsActivity;
import com.galvovik.hometeamns.view.profile.ProfileActivity;
import com.galvovik.hometeamns.view.promotion.PromotionDealsActivity;
import com.galvovik.hometeamns.view.villa.VillaActivity;

import java.util.HashMap;

import app.network.ApiClient;
import app.storage.SharedPrefManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**@noinspection rawtypes*/
public final class SidebarClickListener implements View.OnClickListener {
   public final SidebarAdapter adapter;
   /**
    * Captured at bind time and used to read the adapter's items on every branch.
    */
   public final int position;

   @Override
   public final void onClick(View it) {
      // The callback runs before any navigation, for every id, including ones the switch ignores.
      Function1<? super SidebarItem, Unit> listener = adapter.onItemClickListener;
      if (listener != null) {
         listener.invoke(adapter.items.get(position));
      }
      Intent intent;
      // Worked case: an item with id 4 and an empty reference opens FacilitiesActivity. The same
      // item with a non-empty reference opens the web view instead, and the intent already built
      // is dropped.
      switch(((SidebarItem)adapter.items.get(position)).getId()) {
      case -5:
         // Logout-style entry: it goes straight to the login screen without checking the
         // reference, and the intent carries an extra flag value.
         intent = new Intent(adapter.activity, LoginActivity.class);
         intent.addFlags(335577088);
         adapter.activity.startActivity(intent);
         return;
      case -4:
         // This branch only sends the request and returns at once; the tap itself starts no
         // navigation.
         ApiClient apiClient =new ApiClient(adapter.activity);

         HashMap postdata = new HashMap();
         // String.valueOf turns a null stored token into the text "null" rather than failing.
         postdata.put("token", String.valueOf(SharedPrefManager.Companion.getInstance(adapter.activity).getToken()) );

         // What follows the request is left to the RevokeDeviceTokenCallback callback,
         // which gets the adapter.
         apiClient.post(SharedPrefManager.Companion.getInstance(adapter.activity).getAccessToken(), "/notification/revoke_device_token", true, postdata, false, true, new RevokeDeviceTokenCallback(adapter));

         return;
      case 1:
         intent = new Intent(adapter.activity, PromotionDealsActivity.class);
         // A reference counts as absent when it is empty or the literal text "null"; in both cases
         // the native screen opens.
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                 && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0,"");
            return;
         }
         adapter.activity.startActivity(intent);
         return;
      case 2:
         intent = new Intent(adapter.activity, ClubhouseActivity.class);
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                  && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0,"");
            return;
         }
         adapter.activity.startActivity(intent);
         return;
      case 3:
         // This id has no native screen, so with no usable reference the tap only runs the
         // callback.
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                 && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0,"event");
         }
         return;
      case 4:
         intent = new Intent(adapter.activity, FacilitiesActivity.class);
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                  && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0,"");
            return;
         }
         adapter.activity.startActivity(intent);
         return;
      case 5:
         // Link only, tagged "feedback"; with no usable reference nothing opens.
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                 && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0, "feedback");
         }
         return;
      case 6:
         intent = new Intent(adapter.activity, FrontLineMagazineActivity.class);
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                 && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0, "");
            return;
         }
         adapter.activity.startActivity(intent);
         return;
      case 7:
         // Link only, with no module tag.
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                  && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0, "");
         }
         return;
      case 8:
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                 && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0,"");
         }
         return;
      case 10:
         // Link only, tagged "course".
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                 && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0,"course");
         }
         return;
      case 15:
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                 && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0,"");
            return;
         }
         // Fallback when there is no link: the villa screen receives the drawer item's title as
         // its title extra.
         Activity activity = adapter.activity;
         intent = new Intent(activity, VillaActivity.class);
         intent.putExtra("title", ((SidebarItem)adapter.items.get(position)).getTitle());
         adapter.activity.startActivity(intent);
         return;
      case 18:
         // The chat link is the only one opened with type 1.
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                  && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 1,"chat");
         }
         return;
      case 24:
         // Link only, tagged "faq".
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                  && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0,"faq");
         }
         return;
      case 25:
         intent = new Intent(adapter.activity, MyPointsActivity.class);
         // The faq and feedback extras go on the intent before the reference check, but they reach
         // the points screen only on the fallback path; the web view branch does not forward them.
         intent.putExtra("faq_url", adapter.faqUrl);
         intent.putExtra("faq_title", adapter.faqName);
         intent.putExtra("feedback_url", adapter.feedbackUrl);
         intent.putExtra("feedback_title", adapter.feedbackTitle);
         if (!Intrinsics.areEqual(adapter.items.get(position).getReference(), "")
                 && !Intrinsics.areEqual(((SidebarItem)adapter.items.get(position)).getReference(), "null"))
         {
            adapter.openWebView(adapter.items.get(position).getTitle(), adapter.items.get(position).getReference(), 0, "");
            return;
         }
         adapter.activity.startActivity(intent);
         return;
      case 27:
         String title = adapter.items.get(position).getTitle();
         // This case skips the reference check. The result and any navigation are handled by the
         // VolunteerProfileCallback callback, which gets the adapter and this
         // title.
         new ApiClient(adapter.activity).get(SharedPrefManager.Companion.getInstance(adapter.activity).getAccessToken(), "/profile/access_volunteer_profile", true, false, true, new VolunteerProfileCallback(adapter, title));
         break;
      case -2:
         // The profile screen opens directly, with no reference check.
         adapter.activity.startActivity(new Intent(adapter.activity, ProfileActivity.class));
         return;
      default:
         // Ids not listed do nothing after the optional callback.
         return;
      }

   }

   // Dev. Note: there's an adapter instance. and the on click listener is in access of that instance.
   public SidebarClickListener(SidebarAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }
}
