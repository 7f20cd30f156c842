/*
 * A NestedScrollView that tells an optional listener when scrolling reaches the bottom of its
 * content. On each scroll change it compares the last child's bottom edge with the scroll position
 * plus the view height, then passes the change on to the parent.
 */
package com.galvovik.hometeamns.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public final class ResponsiveScrollView extends NestedScrollView {

    public BottomChangedListener bottomChangedListener;

    public final BottomChangedListener getBottomChangedListener() {
        return bottomChangedListener;
    }

    public final void setBottomChangedListener(BottomChangedListener bottomChangedListener) {
        this.bottomChangedListener = bottomChangedListener;
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The last child is taken as the content, so the view needs a child whenever it scrolls.
        View view = getChildAt(getChildCount() - 1);
        int diff = view.getBottom() - (getScrollY() + getHeight());
        // Only an exact match counts. With a child bottom of 2000 and a height of 800, the
        // callback fires at scrollY 1200 and not at 1199, and it fires again on any later change
        // that lands there.
        if (diff == 0) {
            if (bottomChangedListener != null) bottomChangedListener.onBottomReached(this);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Writes the same field as setBottomChangedListener, so whichever setter is called last wins.
     */
    public final void setBottomReachesListener(BottomChangedListener listener) {
        bottomChangedListener = listener;
    }

    public interface BottomChangedListener {
        void onBottomReached(View view);
    }
}
