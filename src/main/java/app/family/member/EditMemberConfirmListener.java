/*
 * Dialog button handler: any press, whatever its which value, calls goBack() on the fragment that
 * the stored EditMemberResponseHandler exposes.
 */
package app.family.member;

import android.content.DialogInterface;

import com.galvovik.hometeamns.view.profile.family.fragment.EditMemberResponseHandler;

public final class EditMemberConfirmListener implements DialogInterface.OnClickListener {
    public final EditMemberResponseHandler editMemberCallback;

    public EditMemberConfirmListener(EditMemberResponseHandler editMemberCallback) {
        this.editMemberCallback = editMemberCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The fragment is looked up at click time, not captured when the listener is built.
        this.editMemberCallback.getFragment().goBack();
    }
}
