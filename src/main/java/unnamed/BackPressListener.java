/*
 * Click listener that casts its target to PromotionDealsActivity and calls onBackPressed for kind
 * 0 or kind 1; any other kind throws NullPointerException.
 */
package unnamed;

import android.view.View;

import com.galvovik.hometeamns.view.promotion.PromotionDealsActivity;

public final class BackPressListener implements View.OnClickListener {

  public final int kind;
  /**
   * Must be a PromotionDealsActivity, or the click throws ClassCastException.
   */
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        ((PromotionDealsActivity) target).onBackPressed();
        return;
      case 1:
        ((PromotionDealsActivity) target).onBackPressed();
        return;
      default:
        throw null;
    }
  }

  public BackPressListener(int i, Object obj) {
    this.kind = i;
    this.target = obj;
  }
}
