/*
 * Scales each pager page vertically by its distance from the centre. Position 0 gives 1.0 and ±1
 * gives 0.85. Positions further out shrink more, for example 0.70 at ±2. Only the Y scale changes.
 */
package app.profile;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;


public final class ZoomPageTransformer implements ViewPager2.PageTransformer {
  public static final ZoomPageTransformer INSTANCE = new ZoomPageTransformer();

  @Override
  public final void transformPage(final View page, final float position) {
    Intrinsics.checkNotNullParameter(page, "page");
    page.setScaleY(0.85F + (1 - Math.abs(position)) * 0.15F);
  }
}
