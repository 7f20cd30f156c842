/*
 * Click listener for a FamilySocialFragment that opens the edit screen for one family member. Kind
 * 0 targets member id 2 and kind 1 targets member id 3. Each saves the fragment's registration
 * data, builds an edit request JSON with that id, attaches the matching entry from familyMembers,
 * and replaces the fl_registration container with a FamilyMemberFragment built from the page
 * params, the registration data and that request. Any other kind throws NullPointerException, and
 * checked JSON exceptions leave onClick unwrapped.
 */
package unnamed;

import android.view.View;

import com.galvovik.hometeamns.R;

import app.registration.ui.FamilyMemberFragment;
import app.registration.ui.FamilySocialFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FamilyMemberClickListener implements View.OnClickListener {

  // Selects which family member entry (id 2 or id 3) is opened for editing
  public final int kind;
  /**
   * Must be a FamilySocialFragment; it is cast again on every access.
   */
  public final Object target;

  @Override
  public final void onClick(View view) {
    try {
      switch (kind) {
        case 0:
          FamilySocialFragment familySocialFragment = (FamilySocialFragment) target;
          int i = FamilySocialFragment.NO_PAGE;
          // Runs before registrationData is read for the new fragment's arguments below.
          familySocialFragment.saveRegistrationData();
          JSONObject jSONObject = new JSONObject();
          jSONObject.put("id", 2);
          jSONObject.put("action", "edit");
          int length = ((FamilySocialFragment) target).familyMembers.length();
          // Scans every member: if several have id 2 the last one wins because put overwrites
          // familyMemberData, and if none match the request goes out without that key. An entry
          // lacking "id" makes getInt throw JSONException.
          for (int i2 = 0; i2 < length; i2++) {
            JSONObject optJSONObject = ((FamilySocialFragment) target).familyMembers.optJSONObject(i2);
            if (optJSONObject.getInt("id") == 2) {
              jSONObject.put("familyMemberData", optJSONObject);
            }
          }
          FragmentActivity activity = ((FamilySocialFragment) target).requireActivity();
          Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
          FragmentManager fragmentManager = activity.getSupportFragmentManager();
          Intrinsics.checkNotNullExpressionValue(fragmentManager, "requireActivity().supportFragmentManager");
          FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
          Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "fragmentManager.beginTransaction()");
          // replace swaps out whatever fragment fills fl_registration, and the transaction is not
          // added to the back stack; "PARENT" is passed as the last argument.
          fragmentTransaction.replace(R.id.fl_registration, FamilyMemberFragment.newInstance(((FamilySocialFragment) target).pageOneParams, ((FamilySocialFragment) target).pageTwoParams, ((FamilySocialFragment) target).pageThreeParams, ((FamilySocialFragment) target).registrationData.toString(), jSONObject.toString(), "PARENT"));
          fragmentTransaction.commit();
          return;
        case 1:
          FamilySocialFragment familySocialFragment2 = (FamilySocialFragment) target;
          int i3 = FamilySocialFragment.NO_PAGE;
          familySocialFragment2.saveRegistrationData();
          JSONObject jSONObject2 = new JSONObject();
          jSONObject2.put("id", 3);
          jSONObject2.put("action", "edit");
          int length2 = ((FamilySocialFragment) target).familyMembers.length();
          // Same scan as kind 0, matching id 3 instead of id 2.
          for (int i4 = 0; i4 < length2; i4++) {
            JSONObject optJSONObject2 = ((FamilySocialFragment) target).familyMembers.optJSONObject(i4);
            if (optJSONObject2.getInt("id") == 3) {
              jSONObject2.put("familyMemberData", optJSONObject2);
            }
          }
          FragmentActivity activity2 = ((FamilySocialFragment) target).requireActivity();
          Intrinsics.checkNotNullExpressionValue(activity2, "requireActivity()");
          FragmentManager fragmentManager2 = activity2.getSupportFragmentManager();
          Intrinsics.checkNotNullExpressionValue(fragmentManager2, "requireActivity().supportFragmentManager");
          FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
          Intrinsics.checkNotNullExpressionValue(fragmentTransaction2, "fragmentManager.beginTransaction()");
          fragmentTransaction2.replace(R.id.fl_registration, FamilyMemberFragment.newInstance(((FamilySocialFragment) target).pageOneParams, ((FamilySocialFragment) target).pageTwoParams, ((FamilySocialFragment) target).pageThreeParams, ((FamilySocialFragment) target).registrationData.toString(), jSONObject2.toString(), "PARENT"));
          fragmentTransaction2.commit();
          return;
        default:
          throw null;
      }
    } catch (Throwable th) {
      // rethrowUnchecked throws th itself, so a JSONException or any other throwable leaves
      // onClick as it was, without wrapping.
      throw rethrowUnchecked(th);
    }
  }

  public FamilyMemberClickListener(int i, Object obj) {
    this.kind = i;
    this.target = obj;
  }

  // Rethrows checked exceptions from the JSON calls without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so any Throwable passes through unchanged.
    throw (T) thrown;
  }
}
