/*
 * Shared tab configuration strategy for a TabLayoutMediator that leaves every tab as created, with
 * no text or icon set for any position.
 */
package app.villa.access2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public static final TabConfigurator instance = new TabConfigurator();

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
