package app.biometric;

import android.text.InputFilter;
import android.text.Spanned;

public final class BlockCharsInputFilter implements InputFilter {
    public final String blockedCharacters;

    public BlockCharsInputFilter(String blockCharacterSet) {
        x2.h.b.d.e(blockCharacterSet, "blockCharacterSet");
        this.blockedCharacters = blockCharacterSet;
    }

    /**
     * The whole source string is checked, not only start..end. Returning "" drops the inserted
     * text; null keeps it unchanged.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        x2.h.b.d.e(source, "source");
        x2.h.b.d.e(dest, "dest");
        String sourceString = source.toString();
        return x2.k.d.b(this.blockedCharacters, sourceString, false, 2) ? (CharSequence) "" : null;
    }
}
