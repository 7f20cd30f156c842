/*
 * Supplies one shared, stateless tab configuration strategy for a tab layout mediator, leaving
 * every tab as it was created.
 */
package app.login.ui;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class EmptyTabListener implements TabLayoutMediator.TabConfigurationStrategy {
    public static final EmptyTabListener instance = new EmptyTabListener();

    // tabs keep their default appearance
    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
