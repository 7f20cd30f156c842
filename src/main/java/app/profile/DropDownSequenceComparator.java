/*
 * Compares DropDownData items by their nullable sequence via compareNullable; a cast failure
 * throws ClassCastException for other types.
 */
package app.profile;

import app.util.AppUtilsKt;

import com.galvovik.hometeamns.models.DropDownData;

import java.util.Comparator;

public final class DropDownSequenceComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return AppUtilsKt.compareNullable(((DropDownData) a).getSequence(), ((DropDownData) b).getSequence());
    }
}
