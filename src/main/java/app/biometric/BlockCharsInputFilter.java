/*
 * Rejects an insertion into a text field whenever it contains at least one blocked character, and
 * drops the whole inserted text rather than only the blocked characters.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;

import android.text.InputFilter;
import android.text.Spanned;

public final class BlockCharsInputFilter implements InputFilter {
    public final String blockedCharacters;

    public BlockCharsInputFilter(String blockCharacterSet) {
        Intrinsics.checkNotNullParameter(blockCharacterSet, "blockCharacterSet");
        this.blockedCharacters = blockCharacterSet;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dest, "dest");
        String sourceString = source.toString();
        for (int i = 0; i < sourceString.length(); i++) {
            // The loop scans the whole source, not only the start..end range. With blocked set
            // "#$", pasting "a#b" hits '#' at index 1, so nothing is inserted.
            if (this.blockedCharacters.indexOf(sourceString.charAt(i)) >= 0) {
                return (CharSequence) "";
            }
        }
        // Returning null tells the framework to keep the source as typed.
        return null;
    }
}
