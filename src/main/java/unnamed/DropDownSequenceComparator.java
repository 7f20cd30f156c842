/*
 * Orders DropDownData items by their sequence through AppUtilsKt.compareNullable. Indices 0, 1 and
 * 2 all run the same comparison, and every element must be a DropDownData or the cast throws.
 */
package unnamed;

import app.util.AppUtilsKt;

import com.galvovik.hometeamns.models.DropDownData;

import java.util.Comparator;

public final class DropDownSequenceComparator<T> implements Comparator<T> {
    public final int index;

    public DropDownSequenceComparator(int i) {
        this.index = i;
    }

    @Override // java.util.Comparator
    public final int compare(T t, T t2) {
        int i = this.index;
        if (i == 0) {
            return AppUtilsKt.compareNullable(((DropDownData) t).getSequence(), ((DropDownData) t2).getSequence());
        }
        if (i == 1) {
            return AppUtilsKt.compareNullable(((DropDownData) t).getSequence(), ((DropDownData) t2).getSequence());
        }
        if (i == 2) {
            return AppUtilsKt.compareNullable(((DropDownData) t).getSequence(), ((DropDownData) t2).getSequence());
        }
        // Any other index throws a NullPointerException on the first comparison, so the sort fails
        // before any element moves.
        throw null;
    }
}
