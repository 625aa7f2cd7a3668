package com.evmeRen.superlight.compat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.helper.WeakHandler;

import java.util.ArrayList;

/**
 * Bar that holds item views and shows short primary and secondary
 * messages.
 */
public final class MessageBar
        extends RelativeLayout
        implements MessageCallback {
    /**
     * Schedules hiding of the primary message.
     */
    private final WeakHandler handler;
    /**
     * Shade view faded in when the bar is raised.
     */
    private final View scrim;
    /**
     * The absolute elevation to use when re-showing the view.
     */
    private final float elevation;
    /**
     * Helper passed to the animations.
     */
    private final DrawableHelper drawableHelper;
    /**
     * The item views added to this bar.
     */
    private ArrayList items;
    /**
     * Displays the primary message.
     */
    private TextView primaryText;
    /**
     * Displays the secondary message.
     */
    private TextView secondaryText;
    /**
     * Determines which animation effect to use.
     */
    private final AnimationCompat effect;
    /**
     * Whether the bar is raised.
     */
    private boolean shown = true;

    /**
     * Creates the bar as a simple RelativeLayout.
     *
     * @param ctx    Allows access to system resources.
     * @param effect The effect that will be used to implement item
     *               animations and decoration.
     * @param drawableHelper Helper passed to the animations.
     * @param elev   The elevation to be used when revealing the scrim.
     */
    public MessageBar(Context ctx, AnimationCompat effect,
            DrawableHelper drawableHelper, float elev) {
       super(ctx);
        // Set the elevation and outline.
        elevation = elev;
        // shown starts true, so the bar begins raised at this elevation.
        DrawableHelper.setViewElevation(this, elev);
        effect.applyOutlineProvider(this);
        // Create the shade filling this bar.
        scrim = new View(ctx);
        scrim.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrim.setWillNotDraw(true);
        scrim.setBackgroundColor(0xFF212121);
        // Added first, so the scrim sits beneath the texts and items that later children draw
        // over.
        addView(scrim);
        this.effect = effect;
        this.drawableHelper = drawableHelper;
        // Create a collection to hold items for this layout.
        items = new ArrayList<View>();
        // Create the primary text area.
        primaryText = createText(ctx, false);
        addView(primaryText);
        // Create the secondary text area, also aligning center.
        secondaryText = createText(ctx, true);
        addView(secondaryText);
        // Messages sent through handler come back to onMessage, which hides the primary text
        // whatever the id.
        handler = new WeakHandler(this);
    }

    /**
     * Creates a text view for the primary or secondary message.
     *
     * @param ctx    The controller.
     * @param footer Whether this is the secondary text.
     * @return The created text view for this layout.
     */
    private static TextView createText(Context ctx, boolean footer) {
        boolean isTablet = ScreenMetrics.isTablet();
        // 22 dp on tablets and 20 dp otherwise. The size is set in px units, so the font scale
        // setting does not enlarge it further.
        int sizeDp = isTablet ? 22 : 20;
        TextView tv = new TextView(ctx);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScreenMetrics.dpToPixels(sizeDp));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(Color.GRAY); //override later
        // Both texts start invisible; showMessage and showSecondary animate them in.
        tv.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        rlp.addRule(CENTER_VERTICAL);
        // Tablets center both texts. On phones only the secondary text is centered, and the
        // primary text aligns to the start edge.
        boolean center = isTablet || footer;
        rlp.addRule(center ? CENTER_HORIZONTAL : ViewCompat.ALIGN_PARENT_START);
        ViewCompat.setMarginStartCompat(rlp, ScreenMetrics.dpToPixels(10));
        tv.setLayoutParams(rlp);
        return tv;
    }

    /**
     * Sets a layout for a given item in this bar.
     *
     * @param rlp  The layout parameters being modified.
     * @param idx  The current index.
     */
    private void positionItem(RelativeLayout.LayoutParams rlp, int idx) {
        // Each later item sits on the start side of the one before, overlapping it through a -6 dp
        // end margin. With items A, B, C, A is pinned to the end edge, B sits start of A, and C
        // sits start of B.
        if (idx > 0) {
            View last = (View) items.get(idx - 1);
            rlp.addRule(ViewCompat.START_OF, last.getId());
            ViewCompat.setMarginEndCompat(rlp, ScreenMetrics.dpToPixels(-6));
        } else {
            rlp.addRule(ViewCompat.ALIGN_PARENT_END);
        }
        rlp.addRule(CENTER_VERTICAL);
    }

    /**
     * Schedules the primary message to be hidden, replacing any pending
     * schedule.
     */
    final void scheduleHide() {
        // Cancelling first keeps only one hide pending, and the 2 s delay restarts from now.
        cancelHide();
        // Post new message with temp id.
        handler.sendEmptyMessageDelayed(1, 2000L);
    }

    /**
     * Cancels a pending hide of the primary message.
     */
    private void cancelHide() {
        // Just remove the message with temp ID.
        handler.removeMessages(1);
    }

    /**
     * Hides the primary message immediately.
     */
    public final void hideMessage() {
        cancelHide();
        // Only a visible message is animated out; its listener leaves it invisible.
        if (primaryText.getVisibility() == View.VISIBLE) {
            effect.fadeSlideOut(drawableHelper, primaryText);
        }
    }

    @Override
    public final void onMessage(Message msg, int what) {
        // Any message hides the primary message.
        hideMessage();
    }

    /**
     * Adds an item to this message bar. The layout parameters of the item,
     * if set, must be of the type RelativeLayout.LayoutParams.
     *
     * @param itm    The item to add to this message bar.
     */
    public final void addItem(View itm) {
        // A fresh id is needed because the next item's start-of rule refers to it.
        itm.setId(AndroidUtils.generateViewId());
        RelativeLayout.LayoutParams rlp =
                (RelativeLayout.LayoutParams) itm.getLayoutParams();
        // Missing params get wrap_content defaults; params of any other type fail the cast above.
        if (rlp == null) {
            rlp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // The index is taken before the add, so it is the position the item will occupy.
        int idx = items.size();
        positionItem(rlp, idx);
        itm.setLayoutParams(rlp);
        // Add this view as a child of this layout.
        items.add(itm);
        addView(itm);
        if (idx > 0) {
            // Keep the first item in front.
            View header = (View) items.get(0);
            // bringToFront moves the first item to the end of the child order, so it draws above
            // the items that overlap it.
            header.bringToFront();
        }
    }

    /**
     * Animates the primary text to display the given message then schedules
     * its hiding. If the primary text is already being shown, only the
     * hiding is rescheduled.
     * <p/>
     * MUST be called from main thread.
     *
     * @param message The message to display.
     */
    public final void showMessage(String message) {
        primaryText.setText(message);
        // A visible message is replaced in place; only its 2 s hide timer restarts.
        if (primaryText.getVisibility() == View.VISIBLE) {
            scheduleHide();
        } else {
            // A pending hide is dropped so it cannot fire during the fade-in. HideDelayRunnable
            // schedules it again once the fade ends.
            cancelHide();
            effect.fadeSlideInThen(drawableHelper,
                    primaryText, new HideDelayRunnable(this));
        }
    }

    /**
     * Animates the secondary text to display the given message.
     * <p/>
     * MUST be called from main thread.
     *
     * @param message The message to display.
     */
    public final void showSecondary(String message, int defColor) {
        secondaryText.setText(message);
        // A color of 0 falls back to gray, so a fully transparent color cannot be chosen.
        secondaryText.setTextColor(defColor == 0 ? Color.GRAY : defColor);
        // Text that is already visible changes without an animation.
        if (secondaryText.getVisibility() != View.VISIBLE) {
            // Call to animate right now.
            effect.animateSlideY(
                    drawableHelper, secondaryText, true);
        }
    }

    /**
     * Raises this bar and reveals its shade.
     */
    public final void show(boolean animate) {
        // The flag stops the raise from running again while the bar is already raised.
        if (!shown) {
            shown = true;
            effect.setElevationAnimated(true, this, scrim, elevation, animate);
        }
    }

    /**
     * Attaches or detaches the given item.
     *
     * @param add True to add the item as a child of this view group; false
     *            to remove the given item as a child of this view group (if
     *            applicable).
     * @param itm    The item to attach or detach.
     */
    public final void setItemAttached(boolean add, View itm) {
        // Attached here means having any parent, not necessarily this bar.
        if (add && itm.getParent() != null ||
                !add && itm.getParent() == null) {
            return; //nothing to do; was already attached or detached (accordingly)
        }
        // Obtain the index of this child so that it may later be
        // attached if necessary.
        int idx = items.indexOf(itm);
        // Views never passed to addItem are ignored.
        if (idx != -1) {
            // Checks if the next child will need to be realigned.
            boolean shift = items.size() > idx + 1;
            if (add) {
                addView(itm);
            } else {
                removeView(itm);
            }
            if (shift) {
                // Obtain the next child that will need to be aligned.
                View next = (View) items.get(idx + 1);
                RelativeLayout.LayoutParams slLp =
                        (RelativeLayout.LayoutParams) next.getLayoutParams();
                // Only width and height carry over; positionItem sets the rules and the end margin
                // again.
                RelativeLayout.LayoutParams rlp =
                        new RelativeLayout.LayoutParams(
                                slLp.width, slLp.height);
                // Align the next item to the attached item, or on detach
                // to the item before the detached one.
                if (add) {
                    // With items A, B, C, detaching B (idx 1) aligns C start of A. Re-attaching B
                    // aligns C start of B again. Detaching A (idx 0) pins B to the end edge.
                    positionItem(rlp, idx + 1);
                } else {
                    positionItem(rlp, idx);
                }
                // Finish shifting by setting the new rules
                // for the next child.
                next.setLayoutParams(rlp);
            }
        }
    }

    /**
     * Hides the secondary text with a vertical slide.
     * <p/>
     * MUST be called from main thread.
     */
    public final void hideSecondary() {
        // Only visible text is animated out.
        if (secondaryText.getVisibility() == View.VISIBLE) {
            effect.animateSlideY(drawableHelper,
                    secondaryText, false);
        }
    }

    /**
     * Lowers this bar and hides its shade.
     */
    public final void hide(boolean animate) {
        // The flag stops the lowering from running again while the bar is already lowered.
        if (shown) {
            shown = false;
            effect.setElevationAnimated(false, this, scrim, elevation, animate);
        }
    }
}
