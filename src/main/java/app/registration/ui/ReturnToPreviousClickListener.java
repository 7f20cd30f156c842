package app.registration.ui;

import android.view.View;

/**
 * A click listener that returns to the family member list page
 */
public final class ReturnToPreviousClickListener implements View.OnClickListener {
  public final FamilyMemberFragment fragment;

  /** @param [fragment] FamilyMemberFragment instance */
  public ReturnToPreviousClickListener(final FamilyMemberFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    FamilyMemberFragment.showListPage(fragment);
  }
}
