/*
 * Dialog button listener whose two shared instances, POSITIVE (kind 0) and NEGATIVE (kind 1), both
 * simply dismiss the dialog, ignoring which button index was clicked.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

  public static final DismissListener POSITIVE = new DismissListener(0);
  public static final DismissListener NEGATIVE = new DismissListener(1);

  public final int kind;

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (kind) {
      case 0:
        dialogInterface.dismiss();
        return;
      case 1:
        dialogInterface.dismiss();
        return;
      default:
        throw null;
    }
  }

  /**
   * Any kind other than 0 or 1 makes onClick throw NullPointerException.
   */
  public DismissListener(int i) {
    this.kind = i;
  }
}
