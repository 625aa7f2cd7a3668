/*
 * Draws a brightness control as one layered background: a base icon, a brightness icon, a track
 * and two or three level dots, placed by insets computed once in the constructor and wrapped in a
 * ripple. setLevel shows or hides dots by alpha and announces the new level's label for
 * accessibility, while setLocked dims the base icon, track and dots and re-applies the current
 * level without speaking. Press, release and selection callbacks only retint the brightness icon,
 * so the drawables built in the constructor are shared state that later calls change in place.
 */
package com.evmeRen.superlight.ui.buttons;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.misc.button.StateButton;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.compat.AnimationCompat;
import com.evmeRen.superlight.misc.Bindable;
import com.evmeRen.superlight.misc.RoundedRectDrawable;
import com.evmeRen.superlight.ui.controls.BaseControl;
import com.evmeRen.superlight.views.BaseOverlayView;

public class BrightnessSlider extends StateButton implements Bindable {
    private ShapeDrawable trackShape;
    private Drawable baseIcon;
    private Drawable brightnessIcon;
    private Drawable dotFirst;
    private Drawable dotSecond;
    private Drawable dotThird;
    /**
     * Alpha given to active dots: 255 when unlocked and 20 when locked, so a level change while
     * locked keeps the dots dim.
     */
    private int dimAlpha = 255;
    /**
     * Stays 0 until the first setLevel; applyLevel reads the old value before overwriting it to
     * decide whether to announce.
     */
    private int level;
    /**
     * The scaled 36 touch side plus 20 scaled pixels of extra vertical room.
     */
    final int totalHeight;
    final int trackLength;
    /**
     * 3 when built with fullBright, otherwise 2; also decides which label level 2 gets.
     */
    private final int levelCount;

    public BrightnessSlider(Context context, DrawableHelper helper, boolean fullBright, int width, AnimationCompat animHelper) {
        super(context, false);

        int touchSide = helper.scalePixels(36);
        boolean rtl = ViewCompat.isRtl();

        this.trackLength = width;
        this.totalHeight = touchSide + helper.scalePixels(20);

        this.baseIcon = BaseControl.createIcon(context, helper);
        this.brightnessIcon = helper.getDrawableAutoDensity(R.drawable.brightness_icon);

        // Extra height beyond the touch side is split top and bottom, with an odd pixel going to
        // the bottom: 21 gives 10 above and 11 below.
        int wExt = totalHeight - touchSide;
        int expandedBgMargin = wExt / 2;
        int expandedBgMarginExcess = wExt - expandedBgMargin;
        Drawable baseIconExpanded = new InsetDrawable(baseIcon, 0, expandedBgMargin, 0, expandedBgMarginExcess);

        // Centers the brightness icon vertically in the touch side and keeps iconMargin from the
        // start edge; the opposite inset takes the rest of the width, so the icon keeps its
        // intrinsic size.
        int hExt = touchSide - brightnessIcon.getIntrinsicHeight();
        int iconMargin = hExt / 2;
        int iconMarginSwap = width - brightnessIcon.getIntrinsicWidth() - iconMargin;
        int iconMarginExcess = hExt - iconMargin;
        int iconMarginLeft;
        int iconMarginRight;

        // In RTL the icon sits at the right edge, so the large inset moves to the left side.
        if (rtl) {
            iconMarginLeft = iconMarginSwap;
            iconMarginRight = iconMargin;
        } else {
            iconMarginLeft = iconMargin;
            iconMarginRight = iconMarginSwap;
        }

        Drawable brightnessIconExpanded = new InsetDrawable(brightnessIcon, iconMarginLeft, iconMargin, iconMarginRight, iconMarginExcess);

        int trackThickness = helper.scalePixels(4);
        int hExtSmall = touchSide - trackThickness * 2;
        int trackMarginTop = hExtSmall / 2;
        int trackMarginBottom = hExtSmall - trackMarginTop;
        int oneDp = ScreenMetrics.dpToPixels(1);
        // trackRight, taken before the swap below, is the end of the icon block (icon plus a
        // margin on each side) and becomes the start of the dot area.
        int trackLeft = iconMargin * 2 + brightnessIcon.getIntrinsicWidth() - oneDp;
        int trackRightDiff = width - oneDp - trackLeft;
        int trackRight = trackLeft + oneDp;
        // Outside RTL the two horizontal inset values trade places, so the same arithmetic serves
        // both layout directions.
        if (!rtl) {
            int swap = trackLeft;
            trackLeft = trackRightDiff;
            trackRightDiff = swap;
        }

        trackShape = new ShapeDrawable(new RectShape());
        trackShape.getPaint().setColor(0xff404040);
        Drawable trackExpanded = new InsetDrawable(trackShape, trackRightDiff - iconMarginLeft, trackMarginTop - expandedBgMargin - iconMargin, trackLeft - iconMarginRight, trackMarginBottom - expandedBgMarginExcess - iconMarginExcess);

        int activeTargetStart = trackRight;
        int activeTargetWidth = width - trackRight;

        // dotSize sets the dot width in the layout below, while targetDotSize sets its vertical
        // centering.
        int targetDotSize = helper.scalePixels(9);

        int dotSize = helper.scalePixels(ScreenMetrics.isLargeScreen() ? 18 : 16);

        int hExtDots = touchSide - targetDotSize;
        int dotMarginTop = hExtDots / 2;
        int dotMarginBottom = hExtDots - dotMarginTop;

        this.levelCount = (fullBright ? 3 : 2);

        int targetDotGap = helper.scalePixels(4);

        // Dots and gaps are centered in the area after the icon block: 3 dots of 16 with gaps of 4
        // make 56, which leaves 22 on the left in a 100-pixel area.
        int allDotsWidth = (levelCount * dotSize + (levelCount - 1) * targetDotGap);
        int dotsLeftGap = (activeTargetWidth - allDotsWidth) / 2;

        int dotFirstMove = activeTargetStart + dotsLeftGap;
        // The first dot's start is mirrored from the right edge here; RTL uses that as the left
        // inset and negates the spacing, so the dots step leftwards.
        int dotFirstMoveSwap = trackLength - (dotFirstMove + dotSize);
        int dotsSpacing = dotSize + targetDotGap;
        int dotFirstLeft;
        int dotFirstRight;

        if (rtl) {
            dotFirstLeft = dotFirstMoveSwap;
            dotFirstRight = dotFirstMove;
            dotsSpacing *= -1;
        } else {
            dotFirstLeft = dotFirstMove;
            dotFirstRight = dotFirstMoveSwap;
        }

        // The vertical insets center the target dot in the touch side, minus the track thickness.
        int dotFirstMoveY = dotMarginTop - trackThickness;
        int dotFirstMoveYBottom = dotMarginBottom - trackThickness;

        dotFirst = createDot(helper, dotSize, targetDotSize);
        dotFirst = new InsetDrawable(dotFirst, dotFirstLeft - trackRightDiff, dotFirstMoveY, dotFirstRight - trackLeft, dotFirstMoveYBottom);
        dotSecond = createDot(helper, dotSize, targetDotSize);
        // Equal and opposite horizontal insets shift this dot by one spacing without changing its
        // width.
        dotSecond = new InsetDrawable(dotSecond, dotsSpacing, 0, -dotsSpacing, 0);

        Drawable[] layers;

        // Layer order is drawing order, with the icons first, then the track, then the dots on
        // top; the third dot exists only for fullBright, which is why dotThird is null-checked
        // elsewhere.
        if (fullBright) {
            dotThird = createDot(helper, dotSize, targetDotSize);
            dotThird = new InsetDrawable(dotThird, dotsSpacing, 0, -dotsSpacing, 0);
            layers = new Drawable[] {baseIconExpanded, brightnessIconExpanded, trackExpanded, dotFirst, dotSecond, dotThird};
        } else {
            layers = new Drawable[] {baseIconExpanded, brightnessIconExpanded, trackExpanded, dotFirst, dotSecond};
        }

        DrawableHelper.setViewBackground(this, animHelper.wrapRipple(new LayerDrawable(layers), totalHeight - touchSide, helper.scalePixels(5)));

        AccessibilityCompat.setContentDescriptionRes(this, R.string.wc_br, new Object[0]);
        setState(1);
    }

    private Drawable createDot(DrawableHelper helper, int dotSize, int targetDotSize) {
        return RoundedRectDrawable.createCachedDrawable(getContext(), helper, helper.scalePixels(2), new int[] {0xff000000, 0xff707070}, 0xff353535, true, dotSize, targetDotSize);
    }

    /**
     * Returns null for level 0 or below. Level 1 gives brc_l; level 2 gives brc_n on a three-dot
     * slider but falls through to brc_h on a two-dot one; level 3 and above give brc_h.
     */
    public static String getLevelLabel(Context ctx, int level, int levelCount) {
        int resId;

        if (level <= 0) {
            return null;
        }

        switch (level) {
            case 1:
                resId = R.string.brc_l;
                break;

            case 2:
                // Without a break, level 2 on a two-level slider falls through to the top label.
                if (levelCount != 2) {
                    resId = R.string.brc_n;
                    break;
                }

            default:
                resId = R.string.brc_h;
                break;
        }

        return ctx.getString(resId);
    }

    /**
     * Level 2 lights two dots and level 3 lights three; any other value, including 0 or out of
     * range, lights only the first. force skips the announcement.
     */
    private void applyLevel(int level, boolean force) {
        // first dot should be always active
        dotFirst.setAlpha(dimAlpha);

        switch (level) {
            case 2:
                // second dot is active
                dotSecond.setAlpha(dimAlpha);

                if (dotThird != null) {
                    dotThird.setAlpha(0);
                }
                break;

            case 3:
                // second dot is active
                dotSecond.setAlpha(dimAlpha);

                if (dotThird != null) {
                    dotThird.setAlpha(dimAlpha);
                }
                break;

            default:
                // only first dot is active
                dotSecond.setAlpha(0);

                if (dotThird != null) {
                    dotThird.setAlpha(0);
                }
                break;
        }

        // this.level still holds the previous level here, so the first assignment from 0 is
        // silent; the spoken label is that of the new level.
        if ((this.level > 0) && !force) {
            AccessibilityCompat.announceText((View) getParent(), getLevelLabel(getContext(), level, levelCount));
        }

        this.level = level;
        setState(1);
    }

    /**
     * Update brightness icon tint
     */
    private void updateIconTint(boolean pressed, boolean locked, boolean selected) {
        // Modern devices only grey the icon when locked; others also tint it on press and gold on
        // selection, with alpha 130 when pressed while selected.
        int tint;
        int alpha = 255;

        if (BaseOverlayView.isModernDevice()) {
            tint = locked ? 0xffdadada : 0;
        } else {
            if (pressed) {
                if (selected) {
                    tint = 0xeee6be60;
                    alpha = 130;
                } else {
                    tint = locked ? 0xffe4e4e4 : 0xff444444;
                }
            } else {
                if (selected) {
                    tint = 0xeee6be60;
                } else {
                    tint = locked ? 0xffdadada : 0;
                }
            }
        }

        // A zero tint means no filter: the icon is drawn untinted at alpha 110, so the idle
        // unlocked icon looks faded rather than coloured.
        if (tint != 0) {
            brightnessIcon.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
            brightnessIcon.setAlpha(alpha);
        } else {
            brightnessIcon.clearColorFilter();
            brightnessIcon.setAlpha(110);
        }

        invalidate();
    }

    @Override
    public final int getBackgroundWidth() {
        // The width passed to the constructor.
        return trackLength;
    }

    public final void setLevel(int level) {
        applyLevel(level, false);
    }

    @Override
    public final void bind(DrawableHelper helper, boolean dump) {
    }

    @Override
    protected final void onReleased(boolean selected) {
        updateIconTint(false, isLocked(), selected);
    }

    @Override
    public final int getBackgroundHeight() {
        return totalHeight;
    }

    public final int getLevel() {
        return level;
    }

    @Override
    public final void setLocked(boolean locked) {
        super.setLocked(locked);

        // Locking dims the base icon and track to 12 and active dots to 20; forcing re-applies dot
        // alphas without an announcement, then focus stands in for selection when retinting.
        if (locked) {
            baseIcon.setAlpha(12);
            trackShape.setAlpha(12);
            dimAlpha = 20;
        } else {
            baseIcon.setAlpha(255);
            trackShape.setAlpha(255);
            dimAlpha = 255;
        }

        applyLevel(level, true);
        updateIconTint(false, locked, isFocused());
    }

    @Override
    protected final void onPressed(boolean selected) {
        updateIconTint(true, isLocked(), selected);
    }

    protected final String getLabel() {
        return getLevelLabel(getContext(), level, levelCount);
    }

    @Override
    protected final void onSelected(boolean accessibilityFocused) {
        // Uses the accessibility focus flag as the selected state for the release tint.
        onReleased(accessibilityFocused);
    }
}
