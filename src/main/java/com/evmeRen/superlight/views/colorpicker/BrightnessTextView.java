/*
 * Shows and sets the screen brightness during a vertical drag, as a label that slides in from the
 * start edge. The caller sets the base with setStartValue at touch down, passes each move to
 * onDrag, and calls hide at the end and save to store the value under "brightness". Each change
 * goes straight to the ScreenController.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.ScreenController;

/**
 * Brightness control text view with drag-to-adjust behavior.
 */
public final class BrightnessTextView extends TextView {

    private static final float MAX_BRIGHTNESS = 1.3f;
    private static final float MIN_BRIGHTNESS = 0.01f;
    private static final float SENSITIVITY_DEFAULT = 0.5f;
    private static final float SENSITIVITY_SMALL = 0.6f;
    private static final float SENSITIVITY_XLARGE = 0.3f;

    private SharedPreferences prefs;
    /**
     * brightnessTarget is the value at lastTouch, and onDrag adds the distance from lastTouch to
     * it. Both move together whenever the value hits a limit.
     */
    private float brightnessTarget;
    private float brightness;
    private float lastTouch;
    private ScreenController controller;
    private final boolean allowBoost;
    private boolean visible;
    boolean ready;

    public BrightnessTextView(Context context, DrawableHelper helper, 
            ScreenController controller, SharedPreferences prefs) {
        super(context);
        this.controller = controller;
        this.prefs = prefs;
        this.allowBoost = true;

        controller.keepScreenOn();

        // With nothing stored the value starts at -1, and it is applied to the controller before
        // the view is ever shown.
        brightness = prefs.getFloat("brightness", -1.0f);
        controller.setBrightness(brightness);

        helper.setScaledTextSize(this, 27);
        setTextColor(0xFF222222);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(helper.scalePixels(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(ViewCompat.ALIGN_PARENT_START);
        setLayoutParams(params);

        int pad = helper.scalePixels(15);
        setPadding(0, pad, 0, pad);
        setText("100%");
    }

    private void showValue(float value) {
        if (value == -1.0f) {
            setText(getContext().getString(R.string.cl_a));
        } else {
            // The cast truncates, so 0.756 shows as 75%, while -1 shows a text resource instead of
            // a percent.
            int percent = (int) (100.0f * value);
            setText(percent + "%");
        }
    }

    public final void save() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("brightness", brightness);
        PrefsHelper.applyEditor(editor);
    }

    public final void setStartValue(float y) {
        lastTouch = y;
        // A -1 value starts the drag at 1.3. Going down, the label stays at -1 until the step
        // passes 0.15, then reads 100% until the step passes 0.3.
        brightnessTarget = this.brightness == -1.0f ? BrightnessTextView.MAX_BRIGHTNESS : this.brightness;
    }

    /**
     * The value is computed from the distance to lastTouch, not step by step. Moving down lowers
     * brightness and moving up raises it.
     */
    public final void onDrag(float y, int viewW, int viewH) {
        if (!visible) {
            visible = true;
            showValue(brightness);

            // The slide covers the view's own width, coming from the left in left-to-right layouts
            // and from the right in right-to-left ones.
            float fromX = ViewCompat.isRtl() ? 1.0f : -1.0f;
            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slide.setInterpolator(new DecelerateInterpolator());
            slide.setDuration(200L);
            slide.setAnimationListener(new BrightnessSlideListener(this));
            startAnimation(slide);
            setVisibility(View.VISIBLE);
        }

        if (ready) {
            float dy = Math.abs(y - lastTouch);
            int size = viewW <= viewH ? viewW : viewH;

            float sensitivity;
            switch (ScreenMetrics.getScreenLayoutSize()) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    sensitivity = SENSITIVITY_SMALL;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    sensitivity = SENSITIVITY_XLARGE;
                    break;
                default:
                    sensitivity = SENSITIVITY_DEFAULT;
                    break;
            }

            // For example, with a divisor of 540 and a base of 0.5, moving up 270 px gives step
            // 0.5 and newVal 1.0. Moving down 270 px gives 0.0, which is then raised to 0.01.
            float step = dy / ScreenMetrics.scalePixels(size, sensitivity);
            float newVal;
            if (y > lastTouch) {
                newVal = brightnessTarget - step;
            } else {
                newVal = brightnessTarget + step;
            }

            // Dragging past the top switches to the system brightness (-1).
            if (newVal > 1.15 && allowBoost) {
                // Past 1.3 the base is pinned there and lastTouch moves to the finger, so turning
                // back down leaves the -1 zone after 0.15 of travel without first undoing the
                // overshoot.
                if (newVal > BrightnessTextView.MAX_BRIGHTNESS) {
                    brightnessTarget = BrightnessTextView.MAX_BRIGHTNESS;
                    lastTouch = y;
                }
                newVal = -1.0f;
            } else if (newVal > 1.0f) {
                if (!allowBoost) {
                    brightnessTarget = 1.0f;
                    lastTouch = y;
                }
                // Values between 1.0 and 1.15 read as 100%, which leaves a band at the top before
                // the jump to -1.
                newVal = 1.0f;
            } else if (newVal < MIN_BRIGHTNESS) {
                // Pinning here means that a drag back up after hitting the bottom raises
                // brightness from 0.01 at once.
                brightnessTarget = BrightnessTextView.MIN_BRIGHTNESS;
                lastTouch = y;
                newVal = BrightnessTextView.MIN_BRIGHTNESS;
            }

            // The controller is called only when the clamped value differs, so moves inside a
            // pinned band do nothing.
            if (brightness != newVal) {
                brightness = newVal;
                showValue(newVal);
                controller.setBrightness(newVal);
            }
        } else {
            // Until ready is set, lastTouch follows the finger, so travel during the slide-in is
            // not counted.
            lastTouch = y;
        }
    }

    public final void setHighlighted(boolean highlighted) {
        setBackgroundColor(highlighted ? 0x33FFFFFF : 0x33000000);
    }

    public final void hide() {
        if (visible) {
            visible = false;
            // Clearing ready makes the next show wait for its own slide-in before it changes
            // brightness again.
            ready = false;
            
            float toX = ViewCompat.isRtl() ? 1.0f : -1.0f;
            TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toX,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slide.setInterpolator(new AccelerateInterpolator());
            slide.setDuration(200L);
            slide.setFillAfter(true);
            setVisibility(View.INVISIBLE);
            startAnimation(slide);
        }
    }
}
