/*
 * Grid tile for one DataEntry in a LightSources grid, with drag-to-reorder, drag-to-uninstall and
 * auto-scroll at the edges. The constructor builds a StateListDrawable whose two layer sets share
 * one icon and one marker-dot drawable. show later makes that same drawable the background of a
 * floating Button in the touch layout. A long press, by touch or held Enter, reaches onMessage
 * through longPressHandler and calls show; move events and D-pad keys then go through dragBy or
 * onKeyDown into moveTo, which asks lightSources to shift the other tiles and relocates this one
 * with placeAt. hide undoes show, can uninstall the entry, and reports any move through
 * finishMove; rows, columns and positions are 1-based, with row 0 meaning the delete band above
 * the grid.
 */
package com.evmeRen.superlight.ui.buttons;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AppRestrictions;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.UninstallHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.misc.button.StateButton;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.misc.RoundedRectDrawable;
import com.evmeRen.superlight.misc.ScrollListener;
import com.evmeRen.superlight.misc.TrackingScrollView;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.views.BaseOverlayView;
import com.evmeRen.superlight.views.LightSources;

/**
 * A super-light button
 */
public class LightSourceButton extends StateButton implements MessageCallback, ScrollListener {

    /**
     * Read once per class load; both the touch path and the Enter-key path delay the long-press
     * message by this many milliseconds.
     */
    private final static int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * True when there is no entry, or when the entry is not local and
     * UninstallHelper.canUninstallPackage accepts the context's own package name. Together with
     * hintShown it enables the delete band, D-pad row 0 and the DEL key.
     */
    private final boolean deletable;

    private DrawableHelper dimens;

    private RelativeLayout.LayoutParams layoutParams;
    private DataEntry entry;

    /**
     * Floating copy shown in the touch layout while dragging; it is non-null only between show and
     * hide, and it is package-visible because ButtonRefresher reads it.
     */
    Button button;
    private LightSources lightSources;
    private StateListDrawable stateDrawable;
    private Drawable iconDrawable;
    private Drawable overlayDrawable;
    /**
     * Created with id 0, so its messages reach the case 0 branch of onMessage, which calls show.
     */
    private WeakHandler longPressHandler;
    private final int margin;
    private boolean attached;

    /**
     * True when show was called with selected set, as the Enter-key long press does; only then do
     * arrow keys move the tile and placeAt move the floating button.
     */
    private boolean selected;
    /**
     * Set while the tile is over the delete band or on D-pad row 0; a drop with handled true in
     * this mode uninstalls the entry.
     */
    private boolean deleteMode;
    private boolean hintShown;
    /**
     * pressCount counts first Enter presses and savedPressCount holds its value at show. Example:
     * the long press makes pressCount 1 and show saves 1, so that release is ignored; the next
     * press makes it 2 and its release calls hide(true, true).
     */
    private int pressCount = 0;
    private int savedPressCount;

    /**
     * Raw screen coordinates at ACTION_DOWN; move events pass start minus current, so a drag to
     * the right or downwards gives negative values.
     */
    private float touchX, touchY;
    private int initialPosition;
    private int position;
    /**
     * row and column are the tile's current 1-based grid cell; selectedRow and selectedColumn
     * track the D-pad target, where row 0 is the delete band.
     */
    private int row, selectedRow;
    private int column, selectedColumn;
    private int columnCount;
    private int rowCount;
    /**
     * Number of tiles in the last row, from 1 to columnCount, computed in show together with
     * rowCount.
     */
    private int lastRowColumns;
    private int gap;
    private WeakHandler scrollHandler;
    /**
     * Keeps a second auto-scroll chain from being queued; onMessage reposts a step only while this
     * stays true.
     */
    private boolean autoScrolling;
    /**
     * Scroll view top and bottom captured in show and compared with the floating button's top in
     * dragBy.
     */
    private int scrollTop, scrollBottom;
    /**
     * originX and originY are the floating button's margins when show placed it; topMargin and
     * startMargin are the grid cell's margins at that moment; scrollOffset is the last value from
     * onScrolled, reset to 0 in show.
     */
    private int originX, originY, topMargin, startMargin, scrollOffset;

    /**
     * entry may be null, which leaves out the icon, the marker and the content description and
     * makes the tile deletable.
     */
    public LightSourceButton(LightSources lightSources, DataEntry entry) {
        super(lightSources.getContext(), false);
        Context context = lightSources.getContext();

        this.lightSources = lightSources;
        this.entry = entry;

        deletable = entry == null || !entry.isLocal() &&
                UninstallHelper.canUninstallPackage(context, context.getPackageName());

        dimens = lightSources.getLayoutHelper();
        margin = dimens.scalePixels(5);
        int horizontalSize = dimens.scalePixels(ScreenMetrics.isLargeScreen() ? 95 : 88);
        int verticalSize = dimens.scalePixels(75);
        layoutParams = new RelativeLayout.LayoutParams(horizontalSize, verticalSize);
        super.setLayoutParams(layoutParams);

        // Load icon if present
        iconDrawable = entry != null ? entry.loadIcon(context, dimens) : null;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        if (iconDrawable != null) {
            // Insets centre the icon in the tile, and an odd difference puts the extra pixel on
            // the right or bottom. Example: width 88 and icon width 47 give wDiff 41, left 20,
            // right 21.
            int wDiff = layoutParams.width - iconDrawable.getIntrinsicWidth();
            int hDiff = layoutParams.height - iconDrawable.getIntrinsicHeight();
            left = wDiff / 2;
            top = hDiff / 2;
            right = wDiff - left;
            bottom = hDiff - top;
            iconDrawable = new InsetDrawable(iconDrawable, left, top, right, bottom);
        }

        if (entry != null) {
            if (entry.isMarked()) {
                // Small round dot in the top corner for marked entries
                int iconSize = dimens.scalePixels(7);
                int offset = dimens.scalePixels(6);
                int totalBounds = iconSize + offset;

                // Insets are measured from the tile edges, and the icon insets left, top, right
                // and bottom are subtracted. With no icon they are 0, so width 88, height 75,
                // iconSize 7 and offset 6 give LTR insets 75, 6, 6, 62: a 7 by 7 dot six pixels
                // from the top end corner; RTL swaps the horizontal pair.
                int leftInset, rightInset;
                if (ViewCompat.isRtl()) {
                    leftInset = offset - right;
                    rightInset = layoutParams.width - totalBounds - left;
                } else {
                    leftInset = layoutParams.width - totalBounds - left;
                    rightInset = offset - right;
                }

                ShapeDrawable wrapper = new ShapeDrawable(new OvalShape());
                wrapper.getPaint().setColor(0xffef6c00);
                overlayDrawable = new InsetDrawable(wrapper, leftInset,
                        offset - top,
                        rightInset,
                        layoutParams.height - totalBounds - bottom);
            }

            String appName = entry.getDisplayName(context);

            if (appName != null) {
                AccessibilityCompat.setContentDescription(this, appName);
            }
        }

        Drawable normalBackground, pressedBackground;

        // Only the normal background depends on isModernDevice; the pressed background is the same
        // on every device.
        if (BaseOverlayView.isModernDevice()) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    0xff424242, 0xff515151
            });
            normalBackground = gradient;
            gradient.setCornerRadius(dimens.scalePixels(5));
        } else {
            normalBackground = RoundedRectDrawable.createFrameDrawable(context, dimens);
        }

        pressedBackground = new RoundedRectDrawable(dimens, new int[]{
                0x22ffffff, 0x11ffffff, 0x22ffffff
        });

        // Layers in order: background, icon (if present) and overlay (if present)
        Drawable normalLayers = buildLayers(normalBackground, overlayDrawable, iconDrawable);
        // Both layer sets receive the same icon and overlay objects, so an alpha set through
        // getIconDrawable or getOverlayDrawable applies to both sets.
        Drawable pressedLayers = buildLayers(pressedBackground, overlayDrawable, iconDrawable);

        stateDrawable = new StateListDrawable();

        // StateListDrawable uses the first entry whose states all match, so the broad enabledState
        // entry goes last. The four pressed and focused states share one LayerDrawable.
        stateDrawable.addState(enabledFocusedSelectedState, pressedLayers);
        stateDrawable.addState(pressedEnabledState, pressedLayers);
        stateDrawable.addState(pressedEnabledSelectedState, pressedLayers);
        stateDrawable.addState(focusedState, pressedLayers);
        stateDrawable.addState(enabledState, normalLayers);

        DrawableHelper.setViewBackground(this, stateDrawable);

        setState(1);

        longPressHandler = new WeakHandler(this, 0);

        // On modern devices the elevation equals margin, five scaled pixels.
        if (BaseOverlayView.isModernDevice()) {
            DrawableHelper.setViewElevation(this, margin);
        }
    }

    /**
     * Returns layer 1 of whichever layer set stateDrawable currently shows, because buildLayers
     * always puts the icon right after the background.
     */
    final Drawable getIconDrawable() {
        return iconDrawable == null ? null : ((LayerDrawable) stateDrawable.getCurrent()).getDrawable(1);
    }

    final Drawable getOverlayDrawable() {
        // Without an icon the overlay is the second layer
        return overlayDrawable == null ? null
                : ((LayerDrawable) stateDrawable.getCurrent()).getDrawable(iconDrawable == null ? 1 : 2);
    }

    /**
     * Layer order is background, icon, overlay, leaving out any null; getIconDrawable,
     * getOverlayDrawable and getCurrentDrawable rely on these indexes.
     */
    private static LayerDrawable buildLayers(Drawable background, Drawable overlay, Drawable icon) {
        Drawable[] layers;

        if (overlay != null) {
            if (icon != null) {
                layers = new Drawable[]{background, icon, overlay};
            } else {
                layers = new Drawable[]{background, overlay};
            }
        } else if (icon != null) {
            layers = new Drawable[]{background, icon};
        } else {
            layers = new Drawable[]{background};
        }

        return new LayerDrawable(layers);
    }

    /**
     * ScrollListener callback registered in show and removed in hide; dragBy subtracts the stored
     * value from the vertical drag before choosing a row.
     */
    @Override
    public final void onScrolled(int x) {
        scrollOffset = x;
    }

    /**
     * Sets button grid parameters
     *
     * @param columnCount column count
     * @param position    absolute button position
     * @param gap         interval between buttons
     */
    public final void setGrid(int columnCount, int position, int gap) {
        // columnCount must be stored before rowOf and columnOf run, and gap before getRowTop and
        // getCellLeft. Example with 4 columns: position 8 is row 2, column 4, and position 9 is
        // row 3, column 1.
        this.columnCount = columnCount;

        int iRow = rowOf(position);
        int iColumn = columnOf(position);

        // initialPosition is reset too, so hasMoved is false after each call.
        this.position = initialPosition = position;
        this.gap = gap;
        column = iColumn;
        row = iRow;

        layoutParams.topMargin = getRowTop(iRow);

        ViewCompat.setMarginStartCompat(layoutParams, getCellLeft(iColumn));
        super.setLayoutParams(layoutParams);
    }

    /**
     * x and y are the drag distance, start minus current raw position. Each call picks one outcome
     * in this order: delete band, auto-scroll up, auto-scroll down, or a move to the grid cell
     * under the floating button's centre; show decides whether that move is announced.
     */
    public final void dragBy(int x, int y, boolean show) {
        if (!attached) {
            return;
        }

        // Scrolling the touch layout by the raw deltas makes the floating button follow the finger
        // without changing its layout params.
        lightSources.getTouchLayout().scrollTo(x, y);

        // Reverse horizontal scrolling if RTL layout is set
        if (ViewCompat.isRtl()) {
            x *= -1;
        }

        // rowY is the floating button's current top, and top is its distance below scrollTop,
        // negative when above it. With height 75, baseline is 18 and threshold is -54.
        int rowY = originY - y;
        int top = rowY - scrollTop;
        boolean horizontalOk;
        int baseline = layoutParams.height / 4;
        int threshold = -baseline - (baseline * 2);
        int left = originX - x;
        int currentBarLeft = lightSources.getContainerLeft();
        int currentBarRight = lightSources.getContainerRight();

        // Now check button positions
        if (deletable && hintShown) {
            // The delete band needs the whole button between the container edges. With height 75,
            // xThreshold is -54 - 6 = -60, so the band covers tops from -135 to -61.
            horizontalOk = left >= currentBarLeft && left + layoutParams.width <= currentBarRight;
            int xThreshold = threshold - baseline / 3;

            if (horizontalOk && top < xThreshold && top >= xThreshold - layoutParams.height) {
                startPending();
                return;
            }

            // Outside the band this restores the tint and announces the current position; it does
            // nothing when not in delete mode.
            cancelPending(false);
        }

        // Auto-scroll needs only some horizontal overlap with the container. With height 75, a top
        // from -53 to -18 scrolls up.
        horizontalOk = left + layoutParams.width > currentBarLeft && left < currentBarRight;

        if (horizontalOk && top <= -baseline && top > threshold) {
            startAutoScroll(true);
        } else {
            // iv is how far the button's bottom sits above the scroll view's padded bottom and
            // turns negative once it passes; the same -53 to -18 window starts scrolling down.
            int iv = scrollBottom - (rowY + layoutParams.height + lightSources.getScrollView().getPaddingBottom());

            if (horizontalOk && iv <= -baseline && iv > threshold) {
                startAutoScroll(false);
            } else {
                stopAutoScroll();
                // A horizontal move is tried only when x is non-zero and does not push past an
                // edge. Moving left from column 1 or right from the last column is ignored;
                // verticalOk does the same for rows.
                horizontalOk = x != 0 && (x <= 0 || column != 1) && (x >= 0 || column != columnCount);
                // dy corrects the vertical drag by the scroll view's movement since show, as
                // reported through onScrolled.
                int dy = y - scrollOffset;
                boolean verticalOk = dy != 0 && (dy <= 0 || row != 1) && (dy >= 0 || row != rowCount);
                // Both bar variables are reused: currentBarLeft becomes the half-gap tolerance for
                // findColumn and findRow, and currentBarRight the horizontal centre of the
                // floating button in grid coordinates.
                currentBarLeft = gap / 2;
                int currentColumn = column;
                int currentRow = row;

                if (horizontalOk) {
                    // Example: startMargin 201, width 88 and x = -60 (dragged right in LTR) give a
                    // centre of 201 + 44 + 60 = 305.
                    currentBarRight = startMargin + layoutParams.width / 2 - x;
                    currentColumn = -1;

                    // Positive x means a drag towards the start, so cells are searched from the
                    // current column down to 1, with column 1 as the fallback; the other branch
                    // searches upwards and falls back to columnCount.
                    if (x > 0) {
                        for (int i = column ; i > 0; i--) {
                            currentColumn = findColumn(i, currentBarRight, currentBarLeft);

                            if (currentColumn >= 0) {
                                break;
                            }
                        }

                        if (currentColumn == -1) {
                            currentColumn = 1;
                        }
                    } else {
                        for (int i = column; i <= columnCount; i++) {
                            currentColumn = findColumn(i, currentBarRight, currentBarLeft);

                            if (currentColumn >= 0) {
                                break;
                            }
                        }

                        if (currentColumn == -1) {
                            currentColumn = columnCount;
                        }
                    }
                }

                if (verticalOk) {
                    // threshold now holds the button's vertical centre in grid coordinates: the
                    // cell top saved at show, plus half the height, minus dy. Rows are searched
                    // the same way as columns.
                    threshold = topMargin + layoutParams.height / 2 - dy;
                    currentRow = -1;

                    if (dy > 0) {
                        for (int i = row; i > 0; i--) {
                            currentRow = findRow(i, threshold, currentBarLeft);

                            if (currentRow >= 0) {
                                break;
                            }
                        }

                        if (currentRow == -1) {
                            currentRow = 1;
                        }
                    } else {
                        for (int i = row; i <= rowCount; i++) {
                            currentRow = findRow(i, threshold, currentBarLeft);

                            if (currentRow >= 0) {
                                break;
                            }
                        }

                        if (currentRow == -1) {
                            currentRow = rowCount;
                        }
                    }
                }

                // Example: 10 tiles in 4 columns leave 2 in row 3, so column 4 in that row becomes
                // 2.
                if (currentRow == rowCount && currentColumn > lastRowColumns) {
                    currentColumn = lastRowColumns;
                }

                // moveTo does nothing when the chosen cell equals the current position, which is
                // the result when neither axis qualified.
                moveTo(currentRow, currentColumn, show);
            }
        }
    }

    /**
     * With 0 mapped to columnCount, positions 4 and 8 with 4 columns both give column 4.
     */
    private int columnOf(int position) {
        int column = position % columnCount;

        if (column == 0) {
            column = columnCount;
        }

        return column;
    }

    /**
     * Rounds up, so with 4 columns positions 1 to 4 are row 1 and 5 to 8 are row 2.
     */
    private int rowOf(int position) {
        return (int) Math.ceil((float) position / columnCount);
    }

    /**
     * Rows come in pairs, with an extra 2 * gap before each pair after the first. With height 75
     * and gap 10, rows 1 to 5 start at 0, 85, 190, 275 and 380.
     */
    private int getRowTop(int row) {
        return ((int) Math.ceil(row / 2f) - 1) * gap * 2 + (layoutParams.height + gap) * (row - 1);
    }

    private int findRow(int row, int y, int tolerance) {
        int top = getRowTop(row);

        // Odd rows, which start a pair, get the extra gap as tolerance above and even rows get it
        // below, matching the wider space between pairs; the result is -1 when y lies outside the
        // widened band.
        int above = row % 2 == 0 ? tolerance : tolerance + gap;
        int below = row % 2 == 0 ? tolerance + gap : tolerance;
        return y < top - above || y > top + layoutParams.height + below ? -1 : row;
    }

    /**
     * The gap parameter shadows the field, and dragBy passes half of the field's gap. leftEdge is
     * tested as a point, and dragBy passes the button's centre; the result is -1 outside the cell
     * widened by gap on each side.
     */
    private int findColumn(int column, int leftEdge, int gap) {
        int left = getCellLeft(column);

        return leftEdge < left - gap || leftEdge > left + layoutParams.width + gap ? -1 : column;
    }

    private void moveTo(int row, int column, boolean doSettings) {
        // Example: row 3, column 2 with 4 columns gives index 10.
        int index = ((row - 1) * columnCount) + column;

        if (index != position) {
            if (doSettings) {
                announce(index);
            }

            // shiftPositions runs while position still holds the old index; placeAt then updates
            // it.
            lightSources.shiftPositions(index, position);
            placeAt(index);
        }
    }

    /**
     * The autoScrolling flag stops repeated move events in the band from queuing extra messages.
     * what 1 scrolls up and 0 down, and onMessage repeats every 700 ms until stopAutoScroll.
     */
    private void startAutoScroll(boolean up) {
        if (!autoScrolling) {
            autoScrolling = true;
            // The tint and the direction announcement come before the first step, which runs 700
            // ms later.
            setBackgroundState(0xff0097ed);
            AccessibilityCompat.announceStringRes((View) getParent(), up ? R.string.bsu : R.string.bsd);
            scrollHandler.sendEmptyMessageDelayed(up ? 1 : 0, 700L);
        }
    }

    private void stopAutoScroll() {
        if (autoScrolling) {
            autoScrolling = false;

            // Both what values are removed because the pending direction is not stored; the tint
            // is then cleared.
            scrollHandler.removeMessages(0);
            scrollHandler.removeMessages(1);
            setBackgroundState(0);
        }
    }

    /**
     * Returns true only on the call that enters delete mode; onKeyDown uses this to place the
     * floating button above the grid once.
     */
    private boolean startPending() {
        if (!deleteMode) {
            deleteMode = true;
            // Auto-scroll stops first so no scroll step runs in the delete band; its reset to
            // colour 0 is then overwritten by the highlight colour.
            stopAutoScroll();
            lightSources.setDragHintHighlighted(true);
            setBackgroundState(LightSources.highlightColor);
            AccessibilityCompat.announceStringRes((View) getParent(), R.string.ls_d);
            return true;
        }

        return false;
    }

    /**
     * Returns true only when leaving delete mode. The tint goes back to the selection colour for a
     * keyboard drag and is cleared otherwise; hide passes true after an uninstall so no position
     * is announced.
     */
    private boolean cancelPending(boolean notify) {
        if (deleteMode) {
            deleteMode = false;

            lightSources.setDragHintHighlighted(false);

            if (selected) {
                setBackgroundState(0xff0097ed);
            } else {
                setBackgroundState(0);
            }

            if (!notify) {
                announce(position);
            }

            return true;
        }

        return false;
    }

    public final int getInitialPosition() {
        return initialPosition;
    }

    public final int getPosition() {
        return position;
    }

    public final boolean isSelectedMode() {
        return selected;
    }

    public final int getMargin() {
        return margin;
    }

    protected final boolean hasOverlay() {
        return overlayDrawable != null;
    }

    public final String getEntryName() {
        // Without an entry the name is test, and hide and the DEL key pass this name to
        // UninstallHelper.
        return entry != null ? entry.getRefName() : "test";
    }

    /**
     * Offsets the grid cell by the scroll view's left edge for getLeftPos.
     */
    private int getLeftEdge(int column) {
        return getCellLeft(column) + lightSources.getScrollViewLeft();
    }

    private int getRowY(int row) {
        // Row 0 sits one button height plus one scaled pixel above the value from
        // getScrollViewTop. Other rows are grid tops offset by getButtonRowTop and the container
        // scroll.
        return row == 0 ? lightSources.getScrollViewTop() - (layoutParams.height + lightSources.getLayoutHelper().scalePixels(1)) :
                getRowTop(row) + lightSources.getButtonRowTop() - lightSources.getScrollView().getScrollY();
    }

    public final DataEntry getEntry() {
        return entry;
    }

    /**
     * Example: width 88, gap 10 and margin 5 put column 3 at 2 * 98 + 5 = 201.
     */
    public final int getCellLeft(int column) {
        return ((column - 1) * gap) + (layoutParams.width * (column - 1)) + margin;
    }

    public final int getLeftPos() {
        return getLeftEdge(column);
    }

    public final int getTopPos() {
        return getRowY(row);
    }

    /**
     * Posting defers setBackgroundState until show has returned and the floating button is in the
     * touch layout.
     */
    private void postColor(int color) {
        post(new DelayedStateSetter(this, color));
    }

    @Override
    protected final void onPressed(boolean released) {
        // Press feedback is skipped in edit mode; otherwise the background layer drops to alpha
        // 100, and the icon and overlay drop to 150.
        if (!lightSources.isInEditMode()) {
            Drawable iconDrawable = getCurrentDrawable();

            iconDrawable.setAlpha(100);

            iconDrawable = getIconDrawable();

            if (iconDrawable != null) {
                iconDrawable.setAlpha(150);
            }

            iconDrawable = getOverlayDrawable();

            if (iconDrawable != null) {
                iconDrawable.setAlpha(150);
            }

            invalidate();
        }
    }

    @Override
    protected final void onReleased(boolean focused) {
        // While dragging, only this view's own background colour changes, because show left
        // stateDrawable to the floating button.
        if (attached) {
            if (focused) {
                super.setBackgroundColor(0x33d2a846);
            } else {
                super.setBackgroundColor(0x330097ed);
            }
        } else {
            // When not dragging, the focused case shows the selected state with a multiply tint
            // and the other case returns to enabledState; both restore the alphas that onPressed
            // lowered.
            if (focused) {
                stateDrawable.setState(pressedEnabledSelectedState);
                Drawable iconDrawable = getCurrentDrawable();
                iconDrawable.setAlpha(255);
                iconDrawable.setColorFilter(0xeee6be60, PorterDuff.Mode.MULTIPLY);
            } else {
                stateDrawable.setState(enabledState);
                getCurrentDrawable().setAlpha(255);
            }

            Drawable iconDrawable = getIconDrawable();

            if (iconDrawable != null) {
                iconDrawable.setAlpha(255);
            }

            iconDrawable = getOverlayDrawable();

            if (iconDrawable != null) {
                iconDrawable.setAlpha(255);
            }

            invalidate();
        }
    }

    @Override
    protected final void onSelected(boolean hover) {
        // Like the focused release, but with the selection tint 0xff0097ed.
        stateDrawable.setState(pressedEnabledState);

        Drawable iconDrawable = getCurrentDrawable();

        iconDrawable.setAlpha(255);
        iconDrawable.setColorFilter(0xff0097ed, PorterDuff.Mode.MULTIPLY);

        iconDrawable = getIconDrawable();

        if (iconDrawable != null) {
            iconDrawable.setAlpha(255);
        }

        iconDrawable = getOverlayDrawable();

        if (iconDrawable != null) {
            iconDrawable.setAlpha(255);
        }

        invalidate();
    }

    /**
     * Shared by drag, auto-scroll and delete mode: a non-zero colour multiplies over the
     * background of the pressed layer set, and 0 returns to the normal set at alpha 150. The
     * floating button is invalidated because it draws the same stateDrawable.
     */
    final void setBackgroundState(int color) {
        if (color != 0) {
            stateDrawable.setState(pressedEnabledState);

            Drawable iconDrawable = getCurrentDrawable();

            if (iconDrawable != null) {
                iconDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            stateDrawable.setState(enabledState);

            Drawable iconDrawable = getCurrentDrawable();

            if (iconDrawable != null) {
                iconDrawable.setAlpha(150);
            }
        }

        if (button != null) {
            button.invalidate();
        }
    }

    private Drawable getCurrentDrawable() {
        LayerDrawable layers = (LayerDrawable) stateDrawable.getCurrent();
        return layers != null ? layers.getDrawable(0) : null;
    }

    @Override
    public final void release() {
        // hide must run before lightSources and entry are cleared below, since it calls into
        // lightSources and reads the entry name when uninstalling; it does nothing if the tile is
        // not attached.
        dimens = null;
        layoutParams = null;

        hide(false, true);

        // Drops any pending long press so no message reaches onMessage after release.
        longPressHandler.removeMessages(0);
        longPressHandler = null;
        lightSources = null;
        entry = null;

        super.release();
    }

    /**
     * Formats the 1-based position into the R.string.bp text.
     */
    private void announce(int position) {
        AccessibilityCompat.announceText((View) getParent(),
                getContext().getString(R.string.bp, position));
    }

    /**
     * Shows button above layout
     *
     * @param selected      Whether button should be selected
     * @param notify        Whether to notify accessibility services
     * @param delayedUpdate Passed on to the light sources view
     */
    public final void show(boolean selected, boolean notify, boolean delayedUpdate) {
        if (attached) {
            return;
        }

        Context context = getContext();
        // Without app restrictions, dragging and the delete band are both allowed; with
        // restrictions, dragging needs the k_e value under r_lights and the delete band needs k_d.
        boolean restrictsProvided = AppRestrictions.hasAppRestrictions(context);

        // App restrictions may disable moving buttons
        if (restrictsProvided && !AppRestrictions.containsRestrictionValue(context,
                "r_lights",
                "k_e")) {
            return;
        }

        attached = true;
        hintShown = !restrictsProvided || AppRestrictions.containsRestrictionValue(context,
                "r_lights",
                "k_d");

        lightSources.setSelectedButton(this);

        this.selected = selected;

        TrackingScrollView container = lightSources.getScrollView();
        // Interception by the scroll view is off while dragging; hide turns it back on.
        container.setInterceptEnabled(false);

        // The grid cell's margins at this moment are the reference for the centre that dragBy
        // computes.
        topMargin = layoutParams.topMargin;
        startMargin = ViewCompat.getMarginStartCompat(layoutParams);

        // The floating button has the tile's size and shares stateDrawable, so tints and alphas
        // set on the tile show on it as well.
        button = new Button(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        button.setLayoutParams(params);
        placeButton(row, column);
        DrawableHelper.setViewBackground(button, stateDrawable);

        // Read after placeButton, so they hold the floating button's start margins.
        originX = ViewCompat.getMarginStartCompat(params);
        originY = params.topMargin;

        // super.setBackgroundColor replaces this view's own background, leaving stateDrawable to
        // the floating button until hide sets it back. A keyboard drag also starts the D-pad
        // target at the current cell.
        if (selected) {
            super.setBackgroundColor(0);
            postColor(0xff0097ed);

            selectedRow = row;
            selectedColumn = column;
        } else {
            super.setBackgroundColor(0x330097ed);
            postColor(0);
        }

        // Queued after postColor, so it runs after that colour has been applied.
        post(new ButtonRefresher(this));
        RelativeLayout layout = lightSources.getTouchLayout();

        // Clears any scroll left by a previous drag before dragBy scrolls the layout again.
        layout.scrollTo(0, 0);
        layout.addView(button);
        layout.setVisibility(View.VISIBLE);

        lightSources.attachTouchLayout(delayedUpdate);

        // Example: 10 tiles in 4 columns give rowCount 3 and lastRowColumns 2; 8 tiles give 2 rows
        // with a full last row of 4.
        int buttonCount = lightSources.getButtonCount();
        rowCount = (int) Math.ceil((float) buttonCount / columnCount);
        lastRowColumns = buttonCount % columnCount;

        if (lastRowColumns == 0) {
            lastRowColumns = columnCount;
        }

        scrollTop = lightSources.getScrollViewTop();
        scrollBottom = lightSources.getScrollViewBottom();
        scrollOffset = 0;

        container.setScrollListener(this);

        if (notify) {
            // Notify accessibility services
            AccessibilityCompat.sendAccessibilityEvent(this);
            announce(initialPosition);
        }

        if (deletable && hintShown) {
            lightSources.showDragHint(true);
        }

        // Compared in onKeyUp, so the release of the key that showed the tile does not drop it.
        savedPressCount = pressCount;
        // Must exist before dragBy below, which may call startAutoScroll.
        scrollHandler = new WeakHandler(this, 1);
        // A zero drag applies the delete-band and auto-scroll checks to the start position without
        // moving the tile.
        dragBy(0, 0, true);
    }

    /**
     * Row 0 puts the floating button above the grid through getRowY.
     */
    private void placeButton(int row, int column) {
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) button.getLayoutParams();

        ViewCompat.setMarginStartCompat(btnParams, getCellLeft(column));
        btnParams.topMargin = getRowY(row);
        button.setLayoutParams(btnParams);
    }

    /**
     * Returns false when not attached. A drop with handled true in delete mode uninstalls the
     * entry and clears handled before finishMove.
     */
    public final boolean hide(boolean handled, boolean hideNow) {
        if (attached) {
            // Cleared first, so repeated calls, such as release after an ACTION_UP, return false
            // and do nothing.
            attached = false;

            lightSources.setSelectedButton(null);

            RelativeLayout layout = lightSources.getTouchLayout();

            layout.setVisibility(View.GONE);
            layout.removeView(button);
            lightSources.detachTouchLayout();

            TrackingScrollView container = lightSources.getScrollView();
            container.setInterceptEnabled(true);
            container.setScrollListener(null);

            boolean uninstalled;

            // handled is cleared after an uninstall so finishMove is not told that the drop was
            // handled.
            if (deleteMode && handled) {
                UninstallHelper.uninstallPackage(getContext(), getEntryName(), false);
                uninstalled = true;
                handled = false;
            } else {
                uninstalled = false;
            }

            // stopAutoScroll must run before scrollHandler is cleared below, because it removes
            // messages through it. Passing uninstalled to cancelPending skips the position
            // announcement after an uninstall.
            stopAutoScroll();
            cancelPending(uninstalled);

            if (deletable && hintShown) {
                lightSources.showDragHint(false);
            }

            button = null;
            scrollHandler = null;

            // finishMove is called only if the tile left its starting position; position then
            // reverts to initialPosition, so hasMoved is false until the next drag.
            if (hasMoved()) {
                lightSources.finishMove(handled && hideNow, !hideNow);
            }

            position = initialPosition;
            // Makes stateDrawable this view's background again after show replaced it with a
            // colour.
            DrawableHelper.setViewBackground(this, stateDrawable);
            setState(1);
            return true;
        }

        return false;
    }

    /**
     * Ends a drag as not handled, so no uninstall can happen; returns false when not attached.
     */
    public final boolean dismiss() {
        return hide(false, true);
    }

    @Override
    public final int getBackgroundHeight() {
        return layoutParams.height;
    }

    @Override
    public final int getBackgroundWidth() {
        return layoutParams.width;
    }

    /**
     * Checks whether button position was changed
     *
     * @return True if yes
     */
    public final boolean hasMoved() {
        return position != initialPosition;
    }

    /**
     * Places button at specific position
     *
     * @param newPosition A position to place this button at
     */
    public final void placeAt(int newPosition) {
        // Moves the grid tile, and for a keyboard drag the floating button too; a touch drag moves
        // the floating button by scrolling the touch layout instead.
        int rw = rowOf(newPosition);
        int cl = columnOf(newPosition);

        layoutParams.topMargin = getRowTop(rw);

        ViewCompat.setMarginStartCompat(layoutParams, getCellLeft(cl));
        super.setLayoutParams(layoutParams);

        if (attached && selected) {
            placeButton(rw, cl);
        }

        position = newPosition;
    }

    @Override
    public final void onMessage(Message msg, int id) {
        // longPressHandler is created with id 0 and scrollHandler with id 1. Case 0 shows the tile
        // as selected only when arg1 is 1, as the Enter key sets it; the touch path sends an empty
        // message, so its arg1 is 0.
        switch (id) {
            case 0:
                if (!lightSources.isInEditMode()) {
                    show(msg.arg1 == 1, true, false);
                }

                break;
            case 1:
                boolean goUp = msg.what == 1;
                TrackingScrollView sv = lightSources.getScrollView();

                int iHeight = layoutParams.height;
                // Each step scrolls one row, gap plus tile height, clamped to the ends. Example
                // going up: scrollY 50 with a step of 85 scrolls by -50 to reach 0.
                int scrollStep = gap + iHeight;
                int scrollY = sv.getScrollY();
                int diff;

                if (goUp) {
                    // At the top the tint is cleared and no further step is posted.
                    if (scrollY == 0) {
                        setBackgroundState(0);
                        break;
                    }

                    int si = scrollY - scrollStep;
                    scrollStep = (si > 0 ? scrollStep : scrollY) * -1;
                } else {
                    // diff is getButtonRowHeight minus the visible height without bottom padding, used as
                    // the largest scroll offset. Zero or less means there is nothing to scroll.
                    diff = lightSources.getButtonRowHeight() - (sv.getHeight() - sv.getPaddingBottom());

                    if (diff <= 0 || scrollY == diff) {
                        setBackgroundState(0);
                        break;
                    }

                    // Example: diff 300, scrollY 250 and step 85 scroll by 50, which ends exactly
                    // at diff.
                    if (scrollY + scrollStep >= diff) {
                        scrollStep = diff - scrollY;
                    }
                }

                sv.smoothScrollBy(0, scrollStep);

                // Repeats only until stopAutoScroll has run.
                if (autoScrolling) {
                    scrollHandler.sendEmptyMessageDelayed(goUp ? 1 : 0, 700);
                }

                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The first press cancels any pending long press and counts itself. When not
                // dragging, it schedules a long press with arg1 1 and still passes the key to
                // super; while dragging, the key is consumed.
                if (event.getRepeatCount() == 0) {
                    longPressHandler.removeMessages(0);
                    pressCount++;

                    if (!attached) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = 1;
                        longPressHandler.sendMessageDelayed(msg, longPressTimeout);
                        break;
                    } else {
                        return true;
                    }
                }

                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Arrow keys act only during a keyboard drag and compute a target from selectedRow
                // and selectedColumn.
                if (!attached || !selected) {
                    break;
                }

                int row = selectedRow;
                int column = selectedColumn;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Row 0, the delete band, can be reached only when deletable and hintShown
                        // are both true.
                        if (row > (!deletable || !hintShown ? 1 : 0)) {
                            row--;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (row < rowCount) {
                            row++;
                        }

                        if (row == rowCount && column > lastRowColumns) {
                            column = lastRowColumns;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left and right do nothing in row 0, and right stops at lastRowColumns in
                        // the last row.
                        if (column > 1 && row > 0) {
                            column--;
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (row > 0) {
                            if (row == rowCount) {
                                if (column < lastRowColumns) {
                                    column++;
                                }
                            } else if (column < columnCount) {
                                column++;
                            }
                        }

                        break;
                }

                // A key that cannot move, such as up from the top row, is still consumed.
                if (row == selectedRow && column == selectedColumn) {
                    return true;
                }

                if (row > 0 && selectedRow != row) {
                    // Smart scroll to move through list
                    TrackingScrollView container = lightSources.getScrollView();
                    int scrollY = container.getScrollY();
                    int bottomY = scrollY + container.getHeight();
                    int rowTop = getRowTop(row);
                    int dy = 0;

                    // Moving up scrolls so the viewport top lands gap / 2 below rowTop; moving
                    // down scrolls so the row's bottom sits 2 * gap above the viewport bottom.
                    // Example: scrollY 300, rowTop 190 and gap 10 give dy -105, so scrollY becomes
                    // 195.
                    if (row < selectedRow) {
                        if (rowTop < scrollY) {
                            dy = (scrollY - rowTop - gap / 2) * -1;
                        }
                    } else if (rowTop + layoutParams.height > bottomY) {
                        dy = rowTop + layoutParams.height + gap * 2 - bottomY;
                    }

                    if (dy != 0) {
                        container.scrollBy(0, dy);
                    }
                }

                selectedRow = row;
                selectedColumn = column;

                // Row 0 places the button above the grid
                if (row == 0) {
                    if (startPending()) {
                        // On entering delete mode the floating button is centred over the grid:
                        // column 2 of 4, or column 3 of 5.
                        int pos = (int) Math.ceil(columnCount / 2f);
                        placeButton(0, pos);
                    }

                    // The grid tile itself goes to row 1 in the remembered column.
                    row++;
                } else if (cancelPending(false)) {
                    placeButton(row, column);
                }

                moveTo(row, column, true);
                return true;
            case KeyEvent.KEYCODE_DEL:
                // DEL is consumed here and acted on in onKeyUp.
                if (!attached || !selected || !deletable || !hintShown) {
                    break;
                }

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Only a press made after show drops the tile, through hide(true, true); while
                // dragging, every first release is consumed.
                if (event.getRepeatCount() == 0) {
                    longPressHandler.removeMessages(0);

                    if (attached) {
                        if (selected && savedPressCount != pressCount) {
                            hide(true, true);
                        }

                        return true;
                    }
                }

                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (attached && selected) {
                    return true;
                }

                break;
            case KeyEvent.KEYCODE_DEL:
                // Ends the drag, then uninstalls the entry directly without going through delete
                // mode.
                if (attached && selected && deletable && hintShown) {
                    hide(false, true);
                    UninstallHelper.uninstallPackage(getContext(), getEntryName(), false);
                    return true;
                }

                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                longPressHandler.removeMessages(0);

                // Only ACTION_UP counts as a handled drop, so a cancel never uninstalls; when not
                // dragging, the event goes on to super.
                if (hide(event.getAction() == MotionEvent.ACTION_UP, true)) {
                    return true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();

                // Restarts the long-press timer with an empty message, so show runs with selected
                // false.
                longPressHandler.removeMessages(0);
                longPressHandler.sendEmptyMessageDelayed(0, longPressTimeout);
                break;

            case MotionEvent.ACTION_MOVE:
                // Move events are consumed even when not dragging.
                if (attached) {
                    dragBy((int) (touchX - event.getRawX()),
                            (int) (touchY - event.getRawY()), true);
                }

                return true;
            default:
        }

        return super.onTouch(v, event);
    }
}
