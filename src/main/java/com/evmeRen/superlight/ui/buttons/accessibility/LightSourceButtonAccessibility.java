/*
 * Light source button for the older accessibility event API: on focus, when the button has an
 * overlay, an extra string resource is appended after the text the superclass put in the event.
 */
package com.evmeRen.superlight.ui.buttons.accessibility;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityEvent;

import com.evmeRen.superlight.R;
import com.evmeRen.superlight.ui.buttons.LightSourceButton;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.views.LightSources;

public class LightSourceButtonAccessibility extends LightSourceButton {
    public LightSourceButtonAccessibility(LightSources parent, DataEntry dataEntry) {
        super(parent, dataEntry);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED && hasOverlay()) {
            event.getText().add(getContext().getString(R.string.ls_u));
        }

        // Returns true whatever the superclass returned.
        return true;
    }
}
