/*
 * Implements the compatibility effects with API 21 features: property animators that fade and
 * slide views, ripple drawables, outline providers and real elevation. Each animation builds an
 * AnimatorSet that runs for 150 ms, and hands visibility changes and follow-up callbacks to a
 * small listener object. configureAnimator is shared by the horizontal fade-out and fade-in pair
 * and by the vertical slide. It mirrors only horizontal offsets for right-to-left layouts.
 */
package com.evmeRen.superlight.compat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;

/**
 * API 21 implementations of the compatibility animations and drawables.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CuttingEdge
        extends AnimationCompat {
    /**
     * Configures a fade combined with a horizontal or vertical slide.
     */
    private static void configureAnimator(
            AnimatorSet set, DrawableHelper drawableHelper, View iv, boolean animIn,
            boolean useVert) {
        // Compose common params.
        int ty = drawableHelper.scalePixels(10);
        // Vertical slides move translationY and horizontal ones move translationX; ty is the
        // distance between the resting position 0 and the hidden position -ty.
        String dir = useVert ? "translationY" : "translationX";
        if (!useVert &&
                ViewCompat.isRtl()) {
            // If scaling gives 20 px, for example, ty becomes -20 in a right-to-left layout, so
            // the hidden position is +20 instead of -20 and the view slides in from the other
            // side.
            ty *= -1; // opposite side
        }
        // Configure the animation.
        set.playTogether(ObjectAnimator.ofFloat(
                iv, "alpha", animIn ? 0f : 1f,
                !animIn ? 0f : 1f),
                ObjectAnimator.ofFloat(iv, dir,
                        animIn ? -ty : 0f, !animIn ?
                            -ty : 0f));
        // Set after playTogether so the 150 ms applies to both the alpha and translation
        // animators. When animIn is true the view goes from transparent at -ty to opaque at 0;
        // otherwise it runs the reverse.
        set.setDuration(150L);
    }

    @Override
    public final float getElevation() {
        // A fixed 8 dp, converted to pixels for the current screen density.
        return ScreenMetrics.dpToPixels(8);
    }

    @Override
    public final int getActionBarHeight(Context ctx) {
        TypedArray tv = ctx.obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        // The default -1 is returned when the theme does not define actionBarSize.
        int height = tv.getDimensionPixelSize(0, -1);
        // The array must be recycled once read, so the value is copied out before this.
        tv.recycle();
        return height;
    }

    @Override
    public final Drawable wrapRipple(
            Drawable base, int inset, int cornerRadius) {
        // All eight radii are cornerRadius, so every corner gets the same circular radius.
        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(
                new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius},
                null, null));
        // For example, inset 5 gives 2 px on top and 3 below, so an odd value loses no pixel.
        int half = inset / 2; // Split the inset between top and bottom.
        InsetDrawable ins = new InsetDrawable(
                bg, 0, half, 0, inset - half);
        // Wrap the drawable in a ripple.
        ColorStateList focusStates = ColorStateList.valueOf(
                0x559e9e9e);
        // The base drawable is the content and the rounded inset shape is the mask. The ripple is
        // therefore clipped to the rounded rectangle while base draws normally, and one fixed
        // colour is used for every state.
        RippleDrawable rip = new RippleDrawable(
                focusStates, base, ins);
        // Stack mode keeps each layer from being inset by the padding of the layer before it.
        rip.setPaddingMode(RippleDrawable.PADDING_MODE_STACK);
        return rip;
    }

    @Override
    public final Drawable wrapRippleOval(Drawable base,
            int pw, int ph, int w, int h) {
        ColorStateList focusStates = ColorStateList.valueOf(0x559e9e9e);
        ShapeDrawable bg = new ShapeDrawable(new OvalShape());
        bg.setIntrinsicWidth(w);
        bg.setIntrinsicHeight(h);
        // Center the drawable within the oval ripple.
        w -= pw;
        // At this point w holds the spare width, the oval width minus the base width pw. Half of
        // it goes on the left and the rest on the right: w 48 and pw 24 leave 24, so 12 px on each
        // side, while an odd spare width of 25 gives 12 left and 13 right.
        pw = w / 2;
        h -= ph;
        ph = h / 2;
        // Here the oval is the mask that bounds the ripple, and its intrinsic size is w by h from
        // above.
        RippleDrawable rip = new RippleDrawable(focusStates,
                new InsetDrawable(base, pw, ph,
                        w - pw, h - ph), bg);
        rip.setPaddingMode(RippleDrawable.PADDING_MODE_STACK);
        return rip;
    }

    @Override
    public final void clearOutline(View view) {
        // With no outline provider the view has no outline, so its elevation casts no shadow.
        view.setOutlineProvider(null);
    }

    @Override
    public final void fadeSlideOut(
            DrawableHelper drawableHelper, View iv) {
        // Create animation master.
        AnimatorSet set = new AnimatorSet();
        // The view fades out while sliding horizontally away from its resting position, then the
        // listener sets it INVISIBLE.
        configureAnimator(set, drawableHelper, iv, false, false);
        // Callback that sets visibility.
        set.addListener(new HideOnEndListener(this, iv));
        set.start();
    }

    @Override
    public final void fadeSlideInThen(
            DrawableHelper drawableHelper, final View iv,
            Runnable callback) {
        AnimatorSet set = new AnimatorSet();
        configureAnimator(set, drawableHelper, iv, true, false);
        // The listener makes the view visible as the animation starts and runs the callback, if
        // any, when it ends. MessageBar uses this to schedule hiding its text.
        set.addListener(new ShowThenRunListener(this,
                iv, callback));
        set.start();
    }

    @Override
    public final void animateSlideX(
            DrawableHelper drawableHelper, View iv, boolean show) {
        // This is negative, so in a left-to-right layout the hidden position sits to the left of
        // the resting position.
        int translationX = drawableHelper.scalePixels(-10);
        // Mirror the direction for right-to-left layouts.
        if (ViewCompat.isRtl()) {
            translationX *= -1;
        }
        // Fade while sliding horizontally.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(iv, "alpha",
                        show ? 0f : 1f, !show ? 0f : 1f),
                ObjectAnimator.ofFloat(iv, "translationX",
                        show ? translationX : 0f, !show ?
                                translationX : 0f));
        set.setDuration(150L);
        set.addListener(new FadeVisibilityListener(this, show, iv));
        set.start();
    }

    @Override
    public final void animateDropIn(
            DrawableHelper drawableHelper, View iv,
            boolean show, Runnable callBack) {
        // A shown view drops from -45 scaled pixels to 0 while fading in; a hidden one rises back
        // and fades out. The set is posted to start after 100 ms instead of starting here.
        int translationY = drawableHelper.scalePixels(45);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(iv, "alpha",
                        show ? 0f : 1f, !show ? 0f : 1f),
                ObjectAnimator.ofFloat(iv, "translationY",
                        show ? -translationY : 0f, !show ?
            -translationY : 0f));
        set.addListener(new AnimationEndListener
        (this, show, iv, callBack));
        set.setDuration(150L);
        // Start the animation after a short delay.
        iv.postDelayed(new StartAnimatorRunnable(this, set), 100L);
    }

    @Override
    public final void setElevationAnimated(
            boolean raise, View group, View shade,
            float elevation, boolean animate) {
        // raise fades the shade in and lifts the group to the given elevation; otherwise both are
        // taken back down to zero.
        if (raise) {
            // animate selects the animated path; otherwise the end state is applied at once.
            if (animate) {
                AnimatorSet s = new AnimatorSet();
                s.playTogether(
                        ObjectAnimator.ofFloat(shade, "alpha", 0f,
                                1f), ObjectAnimator.ofFloat(group,
                                "elevation", 0f, elevation));
                s.addListener(new ShowViewListener
                        (this, shade));
                s.setDuration(150L);
                s.start();
            } else {
                group.setElevation(elevation);
                shade.setAlpha(1f);
                // Alpha is set before visibility, so the shade appears fully opaque at once.
                shade.setVisibility(View.VISIBLE);
            }
        } else {
            if (animate) {
                AnimatorSet s = new AnimatorSet();
                s.playTogether(
                        ObjectAnimator.ofFloat(shade, "alpha", 1f,
                                0f), ObjectAnimator.ofFloat(group,
                                "elevation", elevation, 0f));
                s.addListener(new HideViewListener(
                        this, shade));
                s.setDuration(150L);
                s.start();
            } else {
                group.setElevation(0f);
                // Alpha is left as it was. An animated raise later resets it, because that
                // animation starts alpha at 0.
                shade.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void animateVerticalSlide(
            boolean show, View target, Runnable dispatcher,
            DrawableHelper drawableHelper) {
        // When show is true the view fades in from 15 scaled pixels above. When false it fades out
        // moving up by that amount, and the listener then sets it GONE.
        int ver = drawableHelper.scalePixels(-15);
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(ObjectAnimator.ofFloat(target,
                "alpha", show ? 0f : 1f, !show ? 0f : 1f),
                ObjectAnimator.ofFloat(target, "translationY",
                        show ? ver : 0f, !show ? ver : 0f));
        anim.setDuration(150L);
        anim.addListener(new FadeWithCallbackListener(this,
                show, target, dispatcher));
        anim.start();
    }

    @Override
    public final void applyOutlineProvider(View view) {
        // The outline follows the view's bounds, so its elevation casts a rectangular shadow.
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    @Override
    public final void animateSlideY(
            DrawableHelper drawableHelper, View view, boolean show) {
        // Slide view vertically
        AnimatorSet set = new AnimatorSet();
        // The last argument selects translationY, so this slide is not mirrored for right-to-left
        // layouts; show picks a fade in or a fade out.
        configureAnimator(set, drawableHelper, view, show, true);
        set.addListener(new ToggleVisibilityListener(this,
                show, view));
        set.start();
    }
}
