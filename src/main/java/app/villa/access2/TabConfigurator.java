package app.villa.access2;

import com.google.android.material.tabs.TabLayout;

/**
 * Stateless shared instance that leaves each tab unchanged.
 */
public final class TabConfigurator implements a.e.a.d.c0.e.b {
    public static final TabConfigurator instance = new TabConfigurator();

    @Override
    public final void a(TabLayout.g tab, int position) {
    }
}
