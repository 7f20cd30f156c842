package unnamed;

import android.content.Context;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.fragment.VillaTACFragment;

import x2.h.b.d;

/**
 * Both modes behave the same. They dismiss the dialog if one was given, then show the error's
 * localized message as a long toast. Other modes throw NullPointerException.
 */
public final class ErrorDialogConsumer<T> implements v2.a.k.b {
    public final int mode;
    public final Object host;
    public final Object dialog;

    public ErrorDialogConsumer(int mode, Object host, Object dialog) {
        this.mode = mode;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void i(Object value) {
        switch (mode) {
            case 0:
                Throwable it = (Throwable) value;
                t2.b.c.e dialog = (t2.b.c.e) this.dialog;
                // The dialog may be null, in which case only the toast step runs.
                if (dialog != null) {
                    dialog.dismiss();
                }
                d.d(it, "it");
                String localizedMessage = it.getLocalizedMessage();
                // An error with no localized message just closes the dialog and shows no toast.
                if (localizedMessage != null) {
                    Context context = ((VillaTACFragment) host).v0();
                    d.d(context, "requireContext()");
                    GlobalFunctionKt.showLongToast(context, localizedMessage);
                }

                break;
            case 1:
                Throwable error = (Throwable) value;
                t2.b.c.e errorDialog = (t2.b.c.e) this.dialog;
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }

                d.d(error, "it");
                String message = error.getLocalizedMessage();
                if (message != null) {
                    Context fragmentContext = ((VillaTACFragment) host).v0();
                    d.d(fragmentContext, "requireContext()");
                    GlobalFunctionKt.showLongToast(fragmentContext, message);
                }
                break;
            default:
                throw null;
        }
    }
}
