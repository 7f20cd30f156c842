package app.ui.adapters;

import android.view.View;

import com.galvovik.hometeamns.R;

import app.ui.villa.VillaFacilitiesFragment;
import t2.p.b.a_2;
import t2.p.b.d0;
import t2.p.b.l0;

public final class VillaClickListener3 implements View.OnClickListener {
    public final VillaAdapter2 adapter;
    public final int position;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The villa is looked up by the position captured at bind time, when clicked, and only its
        // id is passed to the fragment.
        VillaFacilitiesFragment newInstance = VillaFacilitiesFragment.newInstance(this.adapter.villas.get(this.position).getId());
        d0 fragmentManager = this.adapter.fragmentManager;
        l0 transaction = new a_2(fragmentManager);
        transaction.i(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.b(R.id.fl_villa, newInstance);
        transaction.d(null);
        transaction.e();
    }

    public VillaClickListener3(VillaAdapter2 villaAdapter2, int i) {
        this.adapter = villaAdapter2;
        this.position = i;
    }
}
