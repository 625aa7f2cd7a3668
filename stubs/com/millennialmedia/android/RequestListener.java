// Stand-in for the Millennial Media SDK RequestListener (outside code that can't be had here): request completed or failed, overlay launched or closed.
package com.millennialmedia.android;

public interface RequestListener
{
    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException error);

    void MMAdOverlayClosed(MMAd ad);

    void MMAdOverlayLaunched(MMAd ad);
}
