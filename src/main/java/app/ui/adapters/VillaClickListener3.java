/*
 * Opens the facilities screen for one villa by adding a VillaFacilitiesFragment, built from that
 * villa's id, into the fl_villa container through the adapter's FragmentManager. The fragment goes
 * on top rather than replacing what is there, and the transaction is on the back stack, so back
 * removes it.
 */
package app.ui.adapters;

import android.view.View;

import com.galvovik.hometeamns.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.villa.VillaFacilitiesFragment;

public final class VillaClickListener3 implements View.OnClickListener {
    public final VillaAdapter2 adapter;
    public final int position;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VillaFacilitiesFragment newInstance = VillaFacilitiesFragment.newInstance(this.adapter.villas.get(this.position).getId());
        FragmentManager fragmentManager = this.adapter.fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first two animations play when the fragment enters and the previous view leaves; the
        // platform slide pair plays when back pops it.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.fl_villa, newInstance);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public VillaClickListener3(VillaAdapter2 villaAdapter2, int i) {
        this.adapter = villaAdapter2;
        this.position = i;
    }
}
