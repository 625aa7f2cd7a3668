/*
 * Base for the small status buttons of the control panel: the constructor stacks a frame drawable
 * and a caller-supplied icon into one background sized from scaled pixels, and applyState
 * recolours text, icon and frame from a single int state. State 0 means normal; any other value is
 * an ARGB colour used both as the text colour and as a multiply filter on the icon. appliedState
 * remembers the last state so repeated calls are skipped, and refreshState, run on release and on
 * setLocked, forces a repaint. Subclasses compute their value and choose the state.
 */
package com.evmeRen.superlight.ui.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.misc.button.StateButton;
import com.evmeRen.superlight.BaseActivity;
import com.evmeRen.superlight.compat.AnimationCompat;
import com.evmeRen.superlight.misc.RoundedRectDrawable;
import com.evmeRen.superlight.views.BaseOverlayView;

public class BaseControl extends StateButton implements View.OnClickListener {
    /**
     * Last state passed to applyState; it starts at 0, so a first applyState(0) returns before
     * painting anything.
     */
    private int appliedState = 0;
    private final String prefsName;
    /**
     * When set, a normal state on a locked control is drawn with a fixed colour instead of being
     * hidden.
     */
    private final boolean forceDark;
    /**
     * Frame layer from createIcon; its alpha drops when the control is locked with a non-zero
     * state.
     */
    private Drawable foregroundIcon;
    /**
     * The caller's icon; it receives the state colour as a multiply filter and the state's alpha.
     */
    private Drawable backgroundIcon;
    /**
     * Layout size in pixels, returned by getBackgroundWidth and getBackgroundHeight for the
     * panel's layout params.
     */
    final int width;
    final int height;

    public BaseControl(Context context, DrawableHelper drawableHelper, String prefsName, Drawable icon, int width,
            int textOffset, boolean forceDark) {
        super(context, false);

        this.prefsName = prefsName;
        this.forceDark = forceDark;

        // The context must be a BaseActivity, or this cast throws ClassCastException.
        AnimationCompat animation = ((BaseActivity) context).getViewManager().getCompat();
        animation.clearOutline(this);
        int paddingScaled = drawableHelper.scalePixels(15);
        int iconHeight = drawableHelper.scalePixels(36);

        // A non-positive offset falls back to the 15-unit padding; the screen-size extra below is
        // added on top either way.
        if (textOffset <= 0) {
            textOffset = paddingScaled;
        }

        this.width = width;
        this.height = iconHeight + drawableHelper.scalePixels(20);

        foregroundIcon = createIcon(context, drawableHelper);
        backgroundIcon = icon;
        textOffset += ScreenMetrics.isLargeScreen() ? drawableHelper.scalePixels(7) : drawableHelper.scalePixels(5);
        // textLeft and textRight are the horizontal insets of the icon layer: the spare width is
        // halved, the odd pixel going right, then shifted by textOffset so the icon moves toward
        // the start side. Example: width 200, icon 48 and offset 20 give 76 and 76, then 56 and 96
        // left to right.
        int textWidth = width - icon.getIntrinsicWidth();
        int textLeft = textWidth / 2;
        int textRight = textWidth - textLeft;

        if (ViewCompat.isRtl()) {
            textLeft += textOffset;
            textRight -= textOffset;
        } else {
            textLeft -= textOffset;
            textRight += textOffset;
        }

        // Both layers are centred vertically: for the frame the spare height is halved with any
        // odd pixel at the bottom, and the icon is centred within iconHeight.
        int centerYInset = (height - iconHeight);
        int halfCenterYInset = centerYInset / 2;
        int availableIconHeight = (iconHeight - icon.getIntrinsicHeight());
        int halfIconPadding = availableIconHeight / 2;
        InsetDrawable frameLayer = new InsetDrawable(foregroundIcon, 0, halfCenterYInset, 0, centerYInset - halfCenterYInset);
        InsetDrawable iconLayer = new InsetDrawable(icon, textLeft, halfIconPadding, textRight,
                availableIconHeight - halfIconPadding);
        Drawable backgroundDrawable = animation.wrapRipple(new LayerDrawable(new Drawable[] { frameLayer, iconLayer }),
                height - iconHeight, drawableHelper.scalePixels(5));

        drawableHelper.setViewElevation(this, 16);
        DrawableHelper.setViewBackground(this, backgroundDrawable);
        ViewCompat.setPaddingStartEnd(this, paddingScaled, 0, 0, 0);
        setTypeface(null, Typeface.BOLD);
        setGravity(Gravity.CENTER);
        setState(1);
        setOnClickListener(this);
    }

    public static Drawable createIcon(Context context, DrawableHelper drawableHelper) {
        Drawable icon;

        if (!BaseOverlayView.isModernDevice()) {
            icon = RoundedRectDrawable.createFrameDrawable(context, drawableHelper);
        } else {
            // Rounded frame with a hollow center
            final int radius = drawableHelper.scalePixels(5);
            final float[] roundRectRadius = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
            final int frameWidth = drawableHelper.scalePixels(1);
            // Inner corner radius; for example radius 10 and frame width 2 give 9.
            final int insetRadius = radius - frameWidth + 1;
            final float[] insetRadii = new float[] { insetRadius, insetRadius, insetRadius, insetRadius, insetRadius,
                    insetRadius, insetRadius, insetRadius };
            // The inset rect makes the ring frameWidth thick on every side.
            RoundRectShape rrs = new RoundRectShape(roundRectRadius, new RectF(frameWidth, frameWidth, frameWidth, frameWidth), insetRadii);
            ShapeDrawable d = new ShapeDrawable(rrs);
            d.getPaint().setColor(0xFF424242);
            icon = d;
        }

        return icon;
    }

    /**
     * appliedState is bumped before the call, so applyState's equality check cannot skip it and the
     * current state is always repainted.
     */
    private void refreshState(boolean animate) {
        int eState = appliedState;
        appliedState++;
        // applyState sets appliedState back to eState, so the net effect is a repaint at the
        // unchanged state.
        applyState(eState, animate);
    }

    @Override
    public final int getBackgroundWidth() {
        return width;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Does nothing when the state equals the last applied one. appliedState stores the value passed in,
     * before any substitution below.
     */
    protected final void applyState(int controlState, boolean animate) {
        int iconAlpha = 0xFF;

        if (controlState == appliedState) {
            return;
        }

        appliedState = controlState;

        boolean locked = isLocked();
        boolean hide = false;

        // A normal state on a locked control would be hidden; with forceDark or accessibility on
        // it is swapped for a fixed non-zero colour, so the control stays visible with a faint
        // frame.
        if (controlState == 0 && locked) {
            if (forceDark || AccessibilityCompat.isAccessibilityEnabled(getContext())) {
                controlState = 0xFFC9C9C9;
            }
        }

        int textColor;
        int backgroundColor;

        // backgroundColor here holds the icon's alpha, 0 to 255, not a colour. Example: unlocked
        // state 0 on a modern device gives text 0xFF616161, icon alpha 70 and no filter.
        if (controlState == 0) {
            if (locked) {
                hide = true;
                textColor = 0;
                backgroundColor = 0xFF;
            } else {
                foregroundIcon.setAlpha(0xFF);

                if (BaseOverlayView.isModernDevice()) {
                    textColor = 0xFF616161;
                    backgroundColor = 70;
                } else {
                    textColor = 0xFF777777;
                    backgroundColor = 120;
                }
            }
        } else {
            if (locked) {
                // A locked control with a colour state keeps its icon but nearly hides the frame.
                foregroundIcon.setAlpha(0x0C);
            } else {
                foregroundIcon.setAlpha(0xFF);
            }

            textColor = controlState;
            backgroundColor = 0xFF;
        }

        if (hide) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);

            // On older devices an animated repaint replaces text and filter colour with a fixed
            // value and leaves the icon fully opaque; as controlState is then non-zero, the filter
            // applies even for state 0.
            if (animate && !BaseOverlayView.isModernDevice()) {
                textColor = 0xEEE6BE60;
                controlState = 0xEEE6BE60;
            } else {
                iconAlpha = backgroundColor;
            }

            backgroundIcon.setAlpha(iconAlpha);

            // State 0 clears the filter so the icon shows its own colours.
            if (controlState != 0) {
                backgroundIcon.setColorFilter(controlState, PorterDuff.Mode.MULTIPLY);
            } else {
                backgroundIcon.clearColorFilter();
            }

            setTextColor(textColor);
            invalidate();
        }
    }

    @Override
    protected final void onReleased(boolean animate) {
        refreshState(animate);
    }

    /**
     * Preferences file named by the constructor's prefsName; subclasses keep their settings there.
     */
    protected final SharedPreferences getPrefs() {
        return PrefsHelper.getNamedPreferences(getContext(), prefsName);
    }

    @Override
    public final int getBackgroundHeight() {
        return height;
    }

    @Override
    public final void setLocked(boolean locked) {
        // The state value itself does not change here, so refreshState is needed to repaint with
        // the new lock flag.
        super.setLocked(locked);

        // Update the view
        refreshState(isFocused());
    }
}
