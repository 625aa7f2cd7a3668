/*
 * ScrollView that reports each vertical scroll offset to a listener and can stop taking touch
 * gestures from its children.
 */
package com.evmeRen.superlight.misc;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class TrackingScrollView extends ScrollView {
    private ScrollListener scrollListener;
    private boolean interceptEnabled = true;

    public TrackingScrollView(final Context context) {
        super(context);
    }

    public final void setScrollListener(final ScrollListener listener) {
        scrollListener = listener;
    }

    public final void setInterceptEnabled(final boolean enabled) {
        interceptEnabled = enabled;
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        // When disabled, touches are never intercepted, so children keep gestures that would
        // otherwise scroll this view.
        return interceptEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    protected final void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // The listener gets only the new top offset t.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
        }
    }
}
