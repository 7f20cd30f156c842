/*
 * An RxJava Consumer with two shared instances, ZERO and ONE, whose accept does nothing with the
 * emitted value; any other kind makes accept throw a NullPointerException.
 */
package unnamed;

public final class IntegerCallback<T> implements io.reactivex.functions.Consumer<Object> {
    public static final IntegerCallback ONE;
    public static final IntegerCallback ZERO;
    public final int kind;

    static {
        ZERO = new IntegerCallback<>(0);
        ONE = new IntegerCallback<>(1);
    }

    @Override
    public final void accept(final Object o) {
        final int kind = this.kind;
        // both kinds ignore the emitted value
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
        }
    }

    public IntegerCallback(final int kind) {
        this.kind = kind;
    }
}
