/*
 * Runnable that show posts after its colour update. It sets the icon and marker layers of the
 * tile's current state to full alpha and, once the floating drag button exists, enables a hardware
 * layer on it through DrawableHelper.
 */
package com.evmeRen.superlight.ui.buttons;

import android.graphics.drawable.Drawable;

import com.evmeRen.helper.DrawableHelper;

final class ButtonRefresher implements Runnable {

    final LightSourceButton owner;

    ButtonRefresher(LightSourceButton owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Drawable iconDrawable = owner.getIconDrawable();

        if (iconDrawable != null) {
            iconDrawable.setAlpha(255);
        }

        iconDrawable = owner.getOverlayDrawable();

        if (iconDrawable != null) {
            iconDrawable.setAlpha(255);
        }

        if (owner.button != null) {
            DrawableHelper.enableHardwareLayer(owner.button);
        }
    }
}
