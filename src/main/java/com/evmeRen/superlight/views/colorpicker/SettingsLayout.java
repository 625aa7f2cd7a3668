package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root layout of a BaseSettingsActivity, which calls reset from onDestroy.
 */
public abstract class SettingsLayout extends RelativeLayout {

    public SettingsLayout(Context context) {
        super(context);
    }

    // Hook for subclasses to release resources when the activity is destroyed.
    public void reset() {
    }
}
