package unnamed;

import android.view.View;

import com.galvovik.hometeamns.view.villa.access.fragment.ShareAccessFragment;

/**
 * Mode 0 saves the share-access list with "email" and -1. Mode 1 calls onBackPressed on the fragment's
 * activity. Other modes throw NullPointerException.
 */
public final class ShareAccessClickListener implements View.OnClickListener {

    public final int mode;
    public final Object host;

    public ShareAccessClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ((ShareAccessFragment) host).saveShareAccessList("email", -1);

                break;
            case 1:
                ((ShareAccessFragment) host).requireActivity().onBackPressed();

                break;
            default:
                throw null;
        }
    }

}
