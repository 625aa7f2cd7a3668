/*
 * Hook through which RateDialog hands its context on when the user presses Rate.
 */
package com.evmeRen.rate;

import android.content.Context;

/**
 * Called when the user chooses to rate the app.
 */
public interface RateCallback {
    void onRated(Context context);
}
