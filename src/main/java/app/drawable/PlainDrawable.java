/*
 * Drawable whose draw, setAlpha and setColorFilter do nothing, and whose getOpacity always reports
 * 0.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

public class PlainDrawable extends BaseDrawable {

  @Override public void draw(Canvas canvas) {

  }

  @Override public void setAlpha(int alpha) {

  }

  @Override public void setColorFilter(ColorFilter colorFilter) {

  }

  @Override public int getOpacity() {
    return 0;
  }
}
