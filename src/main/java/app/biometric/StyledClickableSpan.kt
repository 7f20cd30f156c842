/*
 * A clickable text span with its own look: a given hex color or else the paint's link color, an
 * optional font resource and an optional underline. A click moves the TextView's selection to the
 * start, redraws the view and then calls the listener.
 */
package app.biometric

import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

class StyledClickableSpan(v: TextView, hex: String?, font: Int?, underline: Boolean, listener: View.OnClickListener) :
        ClickableSpan() {
    val listener = listener
    val colorHex = hex
    val underline = underline
    val view = v
    val fontResId = font
    override fun onClick(v: View) {
        val textView = v as TextView
        Selection.setSelection(textView.text as Spannable, 0)
        v.invalidate()
        listener.onClick(v)
    }

    override fun updateDrawState(ds: TextPaint) {

        // Color.parseColor throws IllegalArgumentException for a hex string it cannot parse.
        ds.color = if (colorHex == null) ds.linkColor else Color.parseColor(colorHex)
        if (fontResId != null) {
            ds.typeface = view.resources.getFont(fontResId!!)
        }
        ds.isUnderlineText = underline
    }
}
