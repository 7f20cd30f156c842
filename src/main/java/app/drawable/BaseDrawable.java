/*
 * Empty abstract Drawable base; subclasses must still implement all of Drawable's abstract
 * methods.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public abstract class BaseDrawable extends Drawable {

}
