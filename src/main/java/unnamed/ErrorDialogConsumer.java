/*
 * Handles an error emitted to an RxJava consumer for a VillaTACFragment by dismissing the
 * AlertDialog passed in, if there is one, and showing the error's localized message as a long
 * toast. Modes 0 and 1 run the same steps.
 */
package unnamed;

import android.content.Context;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.fragment.VillaTACFragment;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorDialogConsumer<T> implements Consumer<Object> {
    public final int mode;
    public final Object host;
    public final Object dialog;

    public ErrorDialogConsumer(int mode, Object host, Object dialog) {
        this.mode = mode;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object value) {
        switch (mode) {
            case 0:
                // The emitted value is cast to Throwable, so a non-Throwable emission fails with
                // ClassCastException.
                Throwable it = (Throwable) value;
                AlertDialog dialog = (AlertDialog) this.dialog;
                // The dialog is dismissed before the message is checked, so it closes even when no
                // toast follows.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intrinsics.checkNotNullExpressionValue(it, "it");
                String localizedMessage = it.getLocalizedMessage();
                // A null localized message means no toast at all, while an empty string is still
                // passed to showLongToast.
                if (localizedMessage != null) {
                    // requireContext throws IllegalStateException if the fragment is no longer
                    // attached when the error arrives.
                    Context context = ((VillaTACFragment) host).requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    GlobalFunctionKt.showLongToast(context, localizedMessage);
                }

                break;
            case 1:
                Throwable error = (Throwable) value;
                AlertDialog errorDialog = (AlertDialog) this.dialog;
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }

                Intrinsics.checkNotNullExpressionValue(error, "it");
                String message = error.getLocalizedMessage();
                if (message != null) {
                    Context fragmentContext = ((VillaTACFragment) host).requireContext();
                    Intrinsics.checkNotNullExpressionValue(fragmentContext, "requireContext()");
                    GlobalFunctionKt.showLongToast(fragmentContext, message);
                }
                break;
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }
}
