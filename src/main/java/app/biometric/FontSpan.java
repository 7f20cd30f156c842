/*
 * A TypefaceSpan that applies a given Typeface to the spanned text for both drawing and measuring,
 * so the measured width matches the drawn glyphs.
 */
package app.biometric;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class FontSpan extends TypefaceSpan {
    public static final Companion Companion = new Companion();
    public final Typeface typeface;

    public FontSpan(String type, Typeface typeface) {
        super(type);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, typeface);
    }

    // Fakes bold/italic when the old style asks for it but the new typeface lacks it
    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        // A paint with no typeface is treated as style 0, NORMAL.
        int oldStyle = paint.getTypeface() == null ? 0 : paint.getTypeface().getStyle();

        // The styles the old typeface had but tf lacks; for example BOLD_ITALIC (3) over a BOLD tf
        // (1) gives 3 & ~1 = 2, so only italic is faked.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right to imitate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    public static final class Companion {
    }

}
