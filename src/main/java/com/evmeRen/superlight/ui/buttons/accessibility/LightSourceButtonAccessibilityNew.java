/*
 * Light source button for the node-info accessibility API: when the button has an overlay, the
 * node's content description becomes the view's own description, a space and an extra string
 * resource.
 */
package com.evmeRen.superlight.ui.buttons.accessibility;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evmeRen.superlight.R;
import com.evmeRen.superlight.ui.buttons.LightSourceButton;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.views.LightSources;

public class LightSourceButtonAccessibilityNew extends LightSourceButton {
    /**
     * Built on the first node init that has an overlay and reused afterwards; it is not rebuilt if
     * the description changes later.
     */
    private String contentDescriptionCache;

    public LightSourceButtonAccessibilityNew(LightSources parent, DataEntry dataEntry) {
        super(parent, dataEntry);
    }

    @SuppressLint("NewApi")
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Without an overlay the superclass description is left untouched.
        if (hasOverlay()) {
            if (contentDescriptionCache == null) {
                contentDescriptionCache = getContentDescription() + " " + getContext().getString(R.string.ls_u);
            }

            info.setContentDescription(contentDescriptionCache);
        }
    }
}
