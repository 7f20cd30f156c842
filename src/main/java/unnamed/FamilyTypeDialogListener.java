package unnamed;

import android.content.DialogInterface;

import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment$getTypesApi$1;

/**
 * Both kinds forward to onTypesDialogClick with the fragment that owns the target callback; the
 * clicked index is ignored, and unknown kinds throw NullPointerException.
 */
public final class FamilyTypeDialogListener implements DialogInterface.OnClickListener {

  public final int kind;
  public final Object target;

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (kind) {
      case 0:
        AddEditFamilyMemberFragment.onTypesDialogClick(((AddEditFamilyMemberFragment$getTypesApi$1) target).this$0);
        return;
      case 1:
        AddEditFamilyMemberFragment.onTypesDialogClick(((AddEditFamilyMemberFragment$getTypesApi$1) target).this$0);
        return;
      default:
        throw null;
    }
  }

  public FamilyTypeDialogListener(int i, Object obj) {
    this.kind = i;
    this.target = obj;
  }
}
