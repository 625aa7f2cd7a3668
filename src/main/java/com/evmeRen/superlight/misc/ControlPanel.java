/*
 * Panel that arranges three caller-supplied views and, in expanded mode, paints a shadow
 * background with a translucent highlight over it. The constructor sets the panel's margins from
 * the light's footer height and builds the containers once. It then calls layoutItems with force
 * set, so the views are placed at least once. layoutItems detaches the three views and re-parents
 * them either into a centered box beside a column or into three equal slots of the column. It then
 * adjusts the panel's margins and padding and binds each view through Bindable. relayout repeats
 * this on later state changes, and setLocked switches the shadow and highlight together.
 */
package com.evmeRen.superlight.misc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.superlight.views.BaseLight;
import com.evmeRen.superlight.views.BaseOverlayView;

public final class ControlPanel extends LinearLayout {

    /**
     * Reused by dispatchDraw for the highlight triangle; it is reset before each draw so old
     * segments do not pile up.
     */
    private final Path path = new Path();

    private final DrawableHelper metrics;
    private final View topView;
    private final View midView;
    private final View bottomView;

    /**
     * Shared with the ShadowDrawable and with dispatchDraw, which sets its shader and alpha.
     */
    private final Paint paint;
    private final int strokeOffset;
    private final boolean expanded;

    /**
     * innerWrap and centerBox exist only when BaseLight.isTabletLayout() holds; null checks on
     * them select the tablet branches.
     */
    private RelativeLayout innerWrap;
    private RelativeLayout centerBox;
    private LinearLayout column;
    private ShadowDrawable shadow;
    private boolean locked;

    public ControlPanel(final BaseLight light, final DrawableHelper metrics, final boolean showExpanded, final View topView, final View midView, final View bottomView) {
        super(light.getContext());
        this.metrics = metrics;
        Context context = getContext();
        strokeOffset = metrics.scalePixels(1);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        this.topView = topView;
        this.midView = midView;
        this.bottomView = bottomView;
        // A generated id lets addSpaced place bottomView below topView with a RelativeLayout BELOW
        // rule.
        this.topView.setId(AndroidUtils.generateViewId());
        // The panel's parent must be a RelativeLayout, because layoutItems casts these params back
        // to RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = light.getFooterHeight();
        int topOverlap;
        if (ScreenMetrics.isLongScreenLayout()) {
            params.bottomMargin += metrics.scalePixels(10);
            topOverlap = 30;
        } else
            topOverlap = 20;
        // The top margin is the bottom margin less a scaled overlap. For example, a bottom margin
        // of 100 and a scaled overlap of 40 give 60; expanded mode overrides this.
        params.topMargin = params.bottomMargin - metrics.scalePixels(topOverlap);
        setLayoutParams(params);
        // This mode is fixed for the panel's life. The shadow background and the drawn
        // highlight exist only when it is true.
        expanded = BaseLight.isTabletLayout() || BaseOverlayView.isModernDevice();
        if (expanded) {
            // Expanded mode drops the overlap, so the top and bottom margins match.
            params.topMargin = params.bottomMargin;
            if (BaseLight.isTabletLayout()) {
                innerWrap = new RelativeLayout(context);
                // The panel keeps LinearLayout's default horizontal orientation, so weight 1 here
                // and on column splits its width between the centered box and the column.
                innerWrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                addView(innerWrap);
                centerBox = new RelativeLayout(context);
                RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                wrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                centerBox.setLayoutParams(wrapParams);
                innerWrap.addView(centerBox);
            }
            shadow = new ShadowDrawable(this.metrics, paint, (innerWrap != null));
        }
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        addView(column);
        // Installs shadow as the background when it exists.
        setLocked(false);
        // Forced, so the views are placed even when the mode is not expanded; in that mode later
        // relayout calls do not move them.
        layoutItems(showExpanded, true);
    }

    /**
     * A view can have only one parent, so each view is removed from its current container before
     * layoutItems adds it again.
     */
    private static void detach(final View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Each of the three views must implement Bindable, or the cast throws ClassCastException.
     */
    private void initView(final View view, final boolean foldedIfPossible) {
        ((Bindable) view).bind(metrics, foldedIfPossible);
    }

    /**
     * Copies the child's current width and height into centered RelativeLayout params, so the
     * child must already have layout params. Each wrapper gets weight 1, so the wrapped views
     * share the column's space equally.
     */
    private static void wrapCentered(final LinearLayout parent, final View child) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(child.getLayoutParams().width, child.getLayoutParams().height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        child.setLayoutParams(params);
        RelativeLayout wrapper = new RelativeLayout(child.getContext());
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        parent.addView(wrapper);
        wrapper.addView(child);
    }

    /**
     * A belowId of 0 adds no BELOW rule, and a margin of 0 or less leaves the margins unset; the
     * child is always centered horizontally.
     */
    private static void addSpaced(RelativeLayout parent, View child, int belowId, int margin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(child.getLayoutParams().width, child.getLayoutParams().height);
        if (belowId != 0)
            params.addRule(RelativeLayout.BELOW, belowId);
        if (margin > 0) {
            params.bottomMargin = margin;
            params.topMargin = margin;
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        child.setLayoutParams(params);
        parent.addView(child);
    }

    /**
     * The parameter expanded is the requested state, while this.expanded is the fixed mode. The
     * shadow's pressed state always follows the request, but without force the rest runs only in
     * expanded mode. For example, in a non-expanded panel relayout(true) moves nothing.
     */
    private void layoutItems(boolean expanded, boolean force) {
        if (shadow != null) {
            shadow.setPressed(expanded);
        }
        if (!this.expanded && !force) return;
        // removeAllViews drops only the old wrappers, which still hold the views, so the detach
        // calls below are still needed.
        if (centerBox != null) centerBox.removeAllViews();
        column.removeAllViews();

        detach(topView);
        detach(midView);
        detach(bottomView);
        int pad;
        // Tablet arrangement: the top and bottom views are stacked in the centered box, and the
        // mid view sits alone in the column with end padding.
        if (expanded && innerWrap != null) {
            if (innerWrap != null) {
                innerWrap.setVisibility(View.VISIBLE);
                addSpaced(centerBox, topView, 0, 0);
                wrapCentered(column, midView);
                // topView is added first, so its id can anchor bottomView below it with 10 scaled
                // pixels of margin above and below.
                addSpaced(centerBox, bottomView, topView.getId(), metrics.scalePixels(10));
                ViewCompat.setPaddingStartEnd(column, 0, 0, metrics.scalePixels(50), 0);
            } else {
                wrapCentered(column, topView);
                wrapCentered(column, midView);
                wrapCentered(column, bottomView);
            }
            if (this.expanded) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                // Large screens get 65 scaled pixels of top and bottom margin and others get 35.
                // The side margins are cleared, and the padding is cleared on large screens and on
                // modern devices.
                if (isLargeScreen()) {
                    params.leftMargin = params.rightMargin = 0;
                    params.topMargin = params.bottomMargin = metrics.scalePixels(65);
                    ViewCompat.setPaddingStartEnd(this, 0, 0, 0, 0);
                } else {
                    params.leftMargin = params.rightMargin = 0;
                    params.topMargin = params.bottomMargin = metrics.scalePixels(35);
                    if (BaseOverlayView.isModernDevice())
                        ViewCompat.setPaddingStartEnd(this, 0, 0, 0, 0);
                }
                setLayoutParams(params);
            }
        } else {
            // Collapsed arrangement swaps vertical margins for side margins: 70 scaled pixels on
            // large screens, otherwise 30, or 10 on modern devices. Start and end padding of 50 or
            // 40 is added where shown.
            if (this.expanded) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                if (isLargeScreen()) {
                    params.leftMargin = params.rightMargin = metrics.scalePixels(70);
                    params.bottomMargin = params.topMargin = 0;
                    pad = metrics.scalePixels(50);
                    ViewCompat.setPaddingStartEnd(this, 0, pad, 0, pad);
                } else {
                    params.leftMargin = params.rightMargin = metrics.scalePixels(!BaseOverlayView.isModernDevice() ? 30 : 10);
                    params.bottomMargin = params.topMargin = 0;
                    if (BaseOverlayView.isModernDevice()) {
                        pad = metrics.scalePixels(40);
                        ViewCompat.setPaddingStartEnd(this, 0, pad, 0, pad);
                    }
                }
                setLayoutParams(params);
            }
            // Hides the tablet box and removes the column's end padding, so the three views fill
            // the column.
            if (innerWrap != null) {
                innerWrap.setVisibility(View.GONE);
                ViewCompat.setPaddingStartEnd(column, 0, 0, 0, 0);
            }
            wrapCentered(column, topView);
            wrapCentered(column, midView);
            wrapCentered(column, bottomView);
        }
        // Views are folded only in tablet layout with an expanded request.
        final boolean folded = innerWrap != null && expanded;
        initView(topView, folded);
        initView(midView, folded);
        initView(bottomView, folded);
    }

    /**
     * SCREENLAYOUT_SIZE values rise with screen size, so this is true for XLARGE and any larger
     * class.
     */
    private static boolean isLargeScreen() {
        return ScreenMetrics.getScreenLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Locking removes the shadow background and, through the locked flag, stops the highlight in
     * dispatchDraw; unlocking restores both. Without a shadow only the flag changes.
     */
    public final void setLocked(final boolean locked) {
        this.locked = locked;
        if (shadow != null)
            DrawableHelper.setViewBackground(this, locked ? null : shadow);
    }

    /**
     * Not forced, so unless the panel is in expanded mode this only updates the shadow's pressed
     * state.
     */
    public final void relayout(final boolean expanded) {
        layoutItems(expanded, false);
    }

    @Override
    protected final void dispatchDraw(final Canvas canvas) {
        // Children are drawn first, so the highlight lies over them.
        super.dispatchDraw(canvas);
        if (shadow != null && !locked) {
            path.reset();
            // Triangle with a horizontal top edge just below strokeOffset. It reaches right to
            // getRight() scaled by 0.8 on modern devices or 0.7 otherwise, and down the left edge
            // to getBottom() scaled by 0.5.
            path.moveTo(0, strokeOffset + 1);
            path.lineTo(ScreenMetrics.scalePixels(getRight(), BaseOverlayView.isModernDevice() ? 0.8F : 0.7F), strokeOffset + 1);
            path.lineTo(0, ScreenMetrics.scalePixels(getBottom(), 0.5F));
            path.close();
            final int color = BaseOverlayView.isModernDevice() ? 0x09FFFFFF : 0x11FFFFFF;
            // paint is shared with shadow, so its alpha is restored before each use.
            paint.setAlpha(255);
            // Vertical gradient from the faint white color at the top edge to nearly transparent
            // white at the triangle's lowest point; CLAMP holds the end colors beyond that range.
            final LinearGradient shader = new LinearGradient(0, strokeOffset + 1, 0, ScreenMetrics.scalePixels(getBottom(), 0.5F), color, 0x01FFFFFF, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawPath(path, paint);
        }
    }

}
