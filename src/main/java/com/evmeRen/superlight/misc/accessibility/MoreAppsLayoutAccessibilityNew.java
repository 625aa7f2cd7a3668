/*
 * Button that exposes the same two-way state through the accessibility node's content description
 * instead of through focus events: the description is the button's text, a space, and one of two
 * resource strings picked by whether the third drawable is the constructor's shape.
 */
package com.evmeRen.superlight.misc.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.evmeRen.helper.ViewCompat;
import com.evmeRen.superlight.R;

@SuppressLint("NewApi")
public class MoreAppsLayoutAccessibilityNew extends Button {
    private final ShapeDrawable shape;
    /**
     * Resource strings are fetched lazily on first use and then reused for every later node
     * initialisation.
     */
    private String inLabel,notInLabel;
    public MoreAppsLayoutAccessibilityNew(Context context, ShapeDrawable shape) {
        super(context);
        this.shape=shape;
    }
    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        final String desc;
        final Drawable[] drawables = ViewCompat.getCompoundDrawablesStartEnd(this);
        final Drawable drawable= drawables[2];
        // Reference comparison with the shape passed at construction; any other drawable, null
        // included, selects the other label.
        if(drawable==shape)
        {
            if(inLabel==null) inLabel=getContext().getString(R.string.al_in);
            desc=getText() + " " + inLabel;
        }
        else {
            if(notInLabel==null) notInLabel=getContext().getString(R.string.al_nin);
            desc=getText() + " " + notInLabel;
        }
        // Recomputed on every node initialisation, so a drawable swap is reflected the next time
        // the node is built.
        info.setContentDescription(desc);
    }
}
