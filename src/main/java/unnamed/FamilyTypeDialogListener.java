package unnamed;

import android.content.DialogInterface;

import com.galvovik.hometeamns.view.profile.family.fragment.TypesResponseHandler;

/**
 * Both kinds take the fragment that owns the target callback back (goBack); the
 * clicked index is ignored, and unknown kinds throw NullPointerException.
 */
public final class FamilyTypeDialogListener implements DialogInterface.OnClickListener {

  public final int kind;
  public final Object target;

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (kind) {
      case 0:
        ((TypesResponseHandler) target).getFragment().goBack();
        return;
      case 1:
        ((TypesResponseHandler) target).getFragment().goBack();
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
