/*
 * Opens the spouse form of family registration from a FamilySocialFragment. Mode 0 adds a spouse
 * only when the spouse text view is empty, and mode 1 edits one only when it holds text. Both call
 * saveRegistrationData, build a JSON payload with id 1 and the action, and replace the
 * fl_registration container with a FamilyMemberFragment. That fragment gets the three page params,
 * the serialized registration data, the payload and the type SPOUSE. rootView is the fragment's
 * view and is used only to read txt_spouse.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;

import org.json.JSONObject;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import app.registration.ui.FamilyMemberFragment;
import app.registration.ui.FamilySocialFragment;
import kotlin.jvm.internal.Intrinsics;

public final class SpouseRegistrationClickListener implements View.OnClickListener {

    public final int mode;
    public final Object host;
    public final Object rootView;

    public SpouseRegistrationClickListener(int mode, Object host, Object rootView) {
        this.mode = mode;
        this.host = host;
        this.rootView = rootView;
    }


    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                try {
                    // If the spouse text is not empty, this add click does nothing.
                    CharSequence text = ((TextView) ((View) rootView).findViewById(R.id.txt_spouse)).getText();
                    Intrinsics.checkNotNullExpressionValue(text, "view.txt_spouse.text");
                    boolean isSpouseEmpty = text.length() == 0;
                    if (isSpouseEmpty) {
                        ((FamilySocialFragment) host).saveRegistrationData();
                        JSONObject familyData = new JSONObject();
                        familyData.put("id", 1);
                        familyData.put("action", "add");
                        JSONObject familyMemberData = new JSONObject();
                        // A new spouse is sent with an empty familyMemberData object.
                        familyData.put("familyMemberData", familyMemberData);
                        FragmentActivity activity = ((FamilySocialFragment) host).requireActivity();
                        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        Intrinsics.checkNotNullExpressionValue(fragmentManager, "requireActivity().supportFragmentManager");
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "fragmentManager.beginTransaction()");
                        fragmentTransaction.replace(R.id.fl_registration, FamilyMemberFragment.newInstance(((FamilySocialFragment) host).pageOneParams, ((FamilySocialFragment) host).pageTwoParams, ((FamilySocialFragment) host).pageThreeParams, ((FamilySocialFragment) host).registrationData.toString(), familyData.toString(), "SPOUSE"));
                        // The replace is committed without adding a back-stack entry.
                        fragmentTransaction.commit();
                    }
                } catch (Throwable throwable) {
                    // The catch wraps the whole branch, so a JSONException or a runtime error is
                    // rethrown as the same object, not wrapped.
                    throw sneakyThrow(throwable);
                }
                break;
            case 1:
                try {
                    CharSequence text = ((TextView) ((View) rootView).findViewById(R.id.txt_spouse)).getText();
                    Intrinsics.checkNotNullExpressionValue(text, "view.txt_spouse.text");
                    // The edit path runs only when spouse text is already shown.
                    boolean hasExistingSpouseData = text.length() > 0;
                    if (hasExistingSpouseData) {
                        ((FamilySocialFragment) host).saveRegistrationData();
                        JSONObject familyData = new JSONObject();
                        familyData.put("id", 1);
                        familyData.put("action", "edit");
                        // Scans every family member for id 1; if several match, the last one wins,
                        // and if none match, the payload has no familyMemberData. getInt throws
                        // JSONException for an item without a numeric id, and a non-object entry
                        // gives null and then a NullPointerException.
                        int count = ((FamilySocialFragment) host).familyMembers.length();
                        for (int i = 0; i < count; ++i) {
                            JSONObject item = ((FamilySocialFragment) host).familyMembers.optJSONObject(i);
                            int familyId = item.getInt("id");
                            if (familyId == 1) {
                                familyData.put("familyMemberData", item);
                            }
                        }
                        FragmentActivity activity = ((FamilySocialFragment) host).requireActivity();
                        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        Intrinsics.checkNotNullExpressionValue(fragmentManager, "requireActivity().supportFragmentManager");
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "fragmentManager.beginTransaction()");
                        fragmentTransaction.replace(R.id.fl_registration, FamilyMemberFragment.newInstance(((FamilySocialFragment) host).pageOneParams, ((FamilySocialFragment) host).pageTwoParams, ((FamilySocialFragment) host).pageThreeParams, ((FamilySocialFragment) host).registrationData.toString(), familyData.toString(), "SPOUSE"));
                        fragmentTransaction.commit();
                    }
                } catch (Throwable throwable) {
                    // As in mode 0, any failure in the branch is rethrown unchanged.
                    throw sneakyThrow(throwable);
                }
                break;
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }

    // Rethrows any throwable, including checked JSON exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as it is. The
        // RuntimeException return type never returns and only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

}
