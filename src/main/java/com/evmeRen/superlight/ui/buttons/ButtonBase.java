/*
 * Gives a state button a shown or hidden state that fades with alpha animations, and holds back
 * the fade-out while the button has focus.
 */
package com.evmeRen.superlight.ui.buttons;

import android.content.Context;
import android.view.animation.AlphaAnimation;

import com.evmeRen.misc.button.StateButton;

public class ButtonBase extends StateButton {
    private boolean visible = true;
    private boolean hideDeferred;

    public ButtonBase(Context context, boolean bold) {
        super(context, bold);
    }

    /**
     * Stores the target visibility in hideDeferred, so a fade-in sets it and a fade-out clears it.
     * A zero-length fade-in just drops the filled fade-out, which stays transparent through
     * fillAfter.
     */
    private void fadeTo(boolean visible, int fadeDuration) {
        this.hideDeferred = visible;

        AlphaAnimation anim;

        if (visible) {
            if (fadeDuration <= 0) {
                clearAnimation();
                invalidate();
                return;
            }

            anim = new AlphaAnimation(0f, 1f);
        } else {
            anim = new AlphaAnimation(1f, 0f);
            anim.setFillAfter(true);
        }

        if (fadeDuration > 0) {
            anim.setDuration(fadeDuration);
        }

        startAnimation(anim);
    }

    @Override
    protected void onReleased(boolean selected) {
        // While hidden, selecting snaps it back into view, and an unselected release then fades it
        // out over 800 ms.
        if (!visible) {
            if (selected) {
                if (!hideDeferred) {
                    fadeTo(true, 0);
                }
            } else if (hideDeferred) {
                fadeTo(false, 800);
            }
        }
    }

    public final boolean isShowing() {
        return visible || hideDeferred;
    }

    public final void show() {
        if (!visible) {
            visible = true;
            fadeTo(true, 200);
        }
    }

    public final void hide() {
        if (visible) {
            visible = false;

            // A focused button stays drawn until onReleased runs unselected.
            if (isFocused()) {
                hideDeferred = true;
            } else {
                fadeTo(false, 200);
            }
        }
    }
}
