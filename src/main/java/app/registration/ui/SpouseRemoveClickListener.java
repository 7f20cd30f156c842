/*
 * Removes the spouse entry after confirmation. A click does nothing while the spouse name field is
 * empty; otherwise it asks the user to confirm. Confirming deletes the matching entry from the
 * fragment's familyMembers JSON array and resets the spouse row in the given view to its empty,
 * add-a-spouse state. Cancelling only dismisses the dialog.
 */
package app.registration.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

import org.json.JSONException;

/** Asks for confirmation and removes the spouse from the family member list */
public final class SpouseRemoveClickListener implements View.OnClickListener {
  public final FamilySocialFragment fragment;

  public final View view;

  /**
   * @param [fragment] FamilySocialFragment instance
   * @param [view] inflated View object
   */
  public SpouseRemoveClickListener(final FamilySocialFragment fragment, final View view) {
    this.fragment = fragment;
    this.view = view;
  }

  //  When remove button is clicked, remove selected spouse from the member array list.
  @Override
  public void onClick(View v) {
    var familyMemberName = ((TextView) view.findViewById(R.id.txt_spouse)).getText();
    // An empty name means no spouse is shown, so no dialog opens.
    if (familyMemberName.length() > 0) {
      var context = fragment.requireContext();
      var positiveText = fragment.requireActivity().getString(R.string.positive_button);
      var negativeText = fragment.requireActivity().getString(R.string.negative_button);
      GlobalFunctionKt.showConfirmDialog(
          context,
          "Are you sure you want to remove this family member?",
          "All details entered will be lost.",
          positiveText,
          negativeText,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // -1 means no match. The loop keeps overwriting position, so with ids [0, 1, 2, 1]
              // it ends at 3, and only that last match is removed.
              var position = -1;
              var count = fragment.familyMembers.length();
              try {
                for (var i = 0; i < count; i++) {
                  var member = fragment.familyMembers.optJSONObject(i);
                  // getInt throws JSONException when an entry has no numeric id. That aborts the
                  // whole confirm action before any removal or view change.
                  if (member.getInt("id") == 1) {
                    //  row has been found and will be removed
                    position = i;
                  }
                }
              } catch (JSONException e) {
                // sneakyThrow rethrows the JSONException unchanged, because onClick cannot declare
                // checked exceptions. The throw keyword here only satisfies the compiler, since
                // the call never returns.
                throw sneakyThrow(e);
              }

              // With no match, the array is left untouched, but the lines below still clear the
              // name, reset both icons, hide the spouse row and show the add row.
              if (position != -1) {
                fragment.familyMembers.remove(position);
              }

              ((TextView) view.findViewById(R.id.txt_spouse)).setText("");
              ((ImageView) view.findViewById(R.id.img_spouse_delete))
                  .setImageResource(R.drawable.ic_member_delete);
              ((ImageView) view.findViewById(R.id.img_spouse_edit))
                  .setImageResource(R.drawable.ic_member_edit);
              ((RelativeLayout) view.findViewById(R.id.rlt_spouse)).setVisibility(View.GONE);
              ((RelativeLayout) view.findViewById(R.id.rlt_spouse_add)).setVisibility(View.VISIBLE);
            }

            // Rethrows a checked exception without wrapping it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
              // The cast to the type parameter is erased and unchecked, so the original exception
              // object propagates as it is.
              throw (T) thrown;
            }
          },
          SpouseRemoveCancelListener.INSTANCE);
    }
  }
}
