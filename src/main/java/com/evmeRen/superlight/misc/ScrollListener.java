/*
 * Receives the vertical scroll offset each time TrackingScrollView scrolls.
 */
package com.evmeRen.superlight.misc;

public interface ScrollListener {
    void onScrolled(final int t);
}
