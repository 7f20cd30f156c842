package app.login.ui;

import com.google.android.material.tabs.TabLayout;

public final class EmptyTabListener implements a.e.a.d.c0.e.b {
    /**
     * It holds no state, so one shared instance serves every caller.
     */
    public static final EmptyTabListener instance = new EmptyTabListener();

    // tabs keep their default appearance
    @Override
    public final void a(TabLayout.g tab, int position) {
    }
}
