/*
 * Extends Button so that, when the view gains accessibility focus, the spoken event text gets one
 * extra string, chosen by comparing the button's drawable with the ShapeDrawable supplied at
 * construction.
 */
package com.evmeRen.superlight.misc.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import com.evmeRen.helper.ViewCompat;
import com.evmeRen.superlight.R;

@SuppressLint("NewApi")
public class MoreAppsLayoutAccessibility extends Button {
    /**
     * Compared by reference, not by content, with the button's current drawable to pick the
     * announced label.
     */
    private final ShapeDrawable shape;

    public MoreAppsLayoutAccessibility(Context context, ShapeDrawable shape) {
        super(context);
        this.shape=shape;
    }
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);
        if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED)
        {
            final Drawable[] drawables = ViewCompat.getCompoundDrawablesStartEnd(this);
            final Drawable drawable= drawables[2];
            // R.string.al_in when the third entry from ViewCompat.getCompoundDrawablesStartEnd is
            // this exact shape object; R.string.al_nin for any other drawable, including null.
            final int name = drawable==shape
                    ? R.string.al_in : R.string.al_nin;

            event.getText().add(getContext().getString(name));
        }
        // Returning true tells the framework that the event is fully populated.
        return true;
    }


}
