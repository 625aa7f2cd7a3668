/*
 * Builds and manages an overlay panel that holds a scrollable grid of buttons, one per entry in
 * the host's view database that is not filtered out. initLayout creates the panel views, may swap
 * in a button subclass found by reflection, builds the buttons and sizes the container. Later
 * callbacks rebuild or trim the grid when restrictions, settings or orientation change. During a
 * drag, shiftPositions moves the neighbouring buttons, and finishMove either writes the new order
 * back into the entry list and saves it, or puts the buttons back on the grid. A selected button
 * puts the view in edit mode until a touch on touchLayout or a lifecycle callback dismisses it,
 * and isModernDevice splits the height, hint and touch-layout handling into two paths.
 */
package com.evmeRen.superlight.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.AppRestrictions;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.misc.TrackingScrollView;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.buttons.LightSourceButton;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.ui.db.ViewDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

@SuppressLint("CommitPrefEdits")
public class LightSources extends BaseOverlayView {
	/**
	 * Chosen once, when the class loads. setDragHintHighlighted uses it to colour the drag hint.
	 */
	public static final int highlightColor = isModernDevice() ? 0xffd32f2f : 0xffb00000;
	/**
	 * These static fields are shared by every instance, so the reflective class lookup and the
	 * tutorial skip happen at most once while the class stays loaded.
	 */
	private static Constructor buttonConstructor;
	private static boolean buttonClassChecked, tutorialSeen;
	/**
	 * Holds LightSourceButton objects in creation order. It is null before buildButtons runs and
	 * after clearButtons, which is why several methods check it for null.
	 */
	private ArrayList buttons;
	private RelativeLayout buttonRow, container, touchLayout;
	private LightSourcesHintView overlay;
	private TextView dragHintText;
	private LightSourceButton selectedButton;
	private long openTime;
	/**
	 * maxVisible caps how many buttons fit across one row and is set to 3 in initLayout.
	 * lastSourceCount caches the last countEnabledSources result so onShown can tell when it
	 * changes.
	 */
	private int maxVisible, buttonSpacing, lastSourceCount;
	TrackingScrollView scrollView;
	/**
	 * While true, onClick unchecks the clicked button instead of starting a check task.
	 */
	boolean clickLocked;

	public LightSources(OverlayHostLayout overlayHost) {
		super(overlayHost);
	}

	@Override
	public final int getTitleResId() {
		return R.string.ls_n;
	}

	@Override
	protected final int checkAvailability() {
		return 2;
	}

	@Override
	protected final void onContainerAdded(RelativeLayout layout) {
		// buttonSpacing comes from buildButtons, so the hint view gets a real spacing only after
		// initLayout has run. openTime feeds the two-second rule in onLayoutRemoving.
		overlay = new LightSourcesHintView(getContext(), getLayoutHelper(), this, buttonSpacing);
		overlay.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		layout.addView(overlay);
		openTime = System.currentTimeMillis();
	}

	private void showHint(int hintColor) {
		getHost().getMessageBar().showSecondary(getContext().getString(R.string.ls_d), hintColor);
	}

	/**
	 * When isModernDevice is false, a sizeParam of 0 means: reuse the height stored for this
	 * orientation, or return if none is stored. A nonzero value is stored, unless it equals the
	 * stored one, in which case nothing is laid out again. On modern devices sizeParam is ignored
	 * and the height is MATCH_PARENT (-1).
	 */
	void updateHeight(boolean isLandscape, int sizeParam) {
		if (container == null || buttons == null || buttons.size() == 0) return;
		if (!isModernDevice()) {
			SharedPreferences prefs = PrefsHelper.getPreferences(getContext());
			final String key = isLandscape ? "ls_h_l_2" : "ls_h_p_2";
			int value = prefs.getInt(key, 0);
			if (sizeParam == 0) {
				if (value <= 0) return;
				sizeParam = value;
			} else {
				if (value == sizeParam) return;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(key, sizeParam);
				PrefsHelper.applyEditor(editor);
			}
		}
		final DrawableHelper helper = getLayoutHelper();
		final LightSourceButton button = (LightSourceButton) buttons.get(0);
		final int buttonWidth = button.getBackgroundWidth();
		int heightSpec;
		if (isModernDevice()) heightSpec = -1;
		else {
			final int buttonHeight = button.getBackgroundHeight();
			int _maxVisible = ScreenMetrics.getScreenLayoutSize() >= 4 ? 6 : 4;
			// The grid shows 6 rows on large screens (layout size 4 or more) and 4 otherwise. With
			// height 80 and spacing 10, 4 rows give 4*80 + 8*10 = 400, plus scalePixels(5).
			int maxHeight = _maxVisible * buttonHeight + _maxVisible * 2 * buttonSpacing + helper.scalePixels(5);
			int reserve = buttonSpacing * 4;
			// The reserve of four spacings is taken off only if enough room is left. With height
			// 80 and spacing 10 the threshold is 200: a value of 250 becomes 210, while 230 stays
			// 230, because 190 would not exceed 200.
			int sizeValue = sizeParam - (getDefaultPadding() + buttonHeight / 2);
			if (sizeValue - reserve > buttonHeight * 2 + buttonSpacing * 4) {
				sizeValue -= reserve;
			}
			if (maxHeight <= sizeValue) sizeValue = maxHeight;
			heightSpec = sizeValue;
		}
		// With maxVisible 3, width 100 and spacing 10, this is 300 + 50 + scalePixels(4).
		int containerWidth = buttonWidth * maxVisible + buttonSpacing * (maxVisible + 2) + helper.scalePixels(4);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerWidth, heightSpec);
		if (isModernDevice()) {
			params.topMargin = getFooterHeight();
			// Rule 14 is CENTER_HORIZONTAL, placed below the footer. Rule 13 is CENTER_IN_PARENT.
			params.addRule(14);
		} else {
			params.addRule(13);
		}
		container.setLayoutParams(params);
	}

	/**
	 * Sets the row width from the first button's getCellLeft for at most maxVisible cells, plus
	 * that button's margin and width. This replaces the width that buildButtons computed.
	 */
	private void updateRowWidth() {
		if (buttons == null || buttonRow == null || buttons.size() <= 0) return;
		int count = buttons.size();
		int budget = count < maxVisible ? count : maxVisible;
		final LightSourceButton button = (LightSourceButton) buttons.get(0);
		int buttonRight = button.getMargin() + button.getBackgroundWidth();
		int visibleWidth = button.getCellLeft(budget) + buttonRight;
		ViewGroup.LayoutParams layoutParams = buttonRow.getLayoutParams();
		layoutParams.width = visibleWidth;
		buttonRow.requestLayout();
	}

	public final RelativeLayout getTouchLayout() {
		return touchLayout;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// Posting defers the work until after the current layout pass, using the new height.
		if (!isModernDevice()) post(new LightSourcesPositionTask(this, height));
	}

	@Override
	public boolean isInEditMode() {
		return selectedButton != null;
	}

	/**
	 * Returns a bitmask from 0 to 3: 1 when LEDLight reports it is disabled by restrictions, and 2
	 * when AdditionalLights does. onShown rebuilds the grid when this value changes.
	 */
	private int countEnabledSources() {
		final Context c = getContext();
		return (LEDLight.isDisabledByRestrictions(c) ? 1 : 0) + (AdditionalLights
				.isDisabledByRestrictions(c) ? 2 : 0);
	}

	public final TrackingScrollView getScrollView() {
		return scrollView;
	}

	private void markTutorialSeen() {
		final SharedPreferences.Editor editor = getViewPreferences().edit();
		editor.putBoolean("ls_tut", true);
		PrefsHelper.applyEditor(editor);
	}

	public final int getContainerLeft() {
		return container.getLeft();
	}

	public final int getScrollViewLeft() {
		return container.getLeft() + scrollView.getLeft();
	}

	/**
	 * Returns the button whose initial grid position is 2. It returns null when there are fewer
	 * than two buttons or no button holds that position.
	 */
	public final LightSourceButton findSecondButton() {
		if (buttons != null && buttons.size() > 1) {
			for (Object object : buttons) {
				LightSourceButton button = (LightSourceButton) object;
				if (button.getInitialPosition() == 2) return button;
			}
		}
		return null;
	}

	public final int getScrollViewTop() {
		return container.getTop() + scrollView.getTop();
	}

	public final int getButtonRowTop() {
		return getScrollViewTop() + buttonRow.getPaddingTop();
	}

	public final int getButtonRowHeight() {
		return buttonRow.getHeight();
	}

	public final int getContainerRight() {
		return container.getRight();
	}

	public final int getScrollViewBottom() {
		return container.getBottom() - scrollView.getTop();
	}

	public final int getButtonRowWidth() {
		return buttonRow.getWidth();
	}

	/**
	 * Releases the old buttons and creates one for each eligible entry, in list order, numbering
	 * grid positions from 1. It uses buttonConstructor when reflection found one, and the base
	 * class otherwise. If reflective construction throws, the loop stops and the buttons already
	 * made are kept.
	 */
	private void buildButtons(RelativeLayout parent) {
		clearButtons(parent);
		buttons = new ArrayList();
		final DrawableHelper helper = getLayoutHelper();
		final ArrayList entries = host.getViewFactory().getEntries();
		// Every other user of buttonSpacing, such as updateHeight and onContainerAdded, relies on
		// this assignment having run.
		buttonSpacing = helper.scalePixels(10);
		final Context context = getContext();
		int count = 0;
		try {
			for (Object object : entries) {
				DataEntry entry = (DataEntry) object;
				// Grid positions count from 1 over the buttons actually made.
				if (hasNoButton(entry, context)) {
					continue;
				}
				final LightSourceButton button = buttonConstructor != null
					? (LightSourceButton) buttonConstructor.newInstance(this, entry)
					: new LightSourceButton(this, entry);
				button.setOnClickListener(this);
				button.setGrid(maxVisible, ++count, buttonSpacing);
				buttons.add(button);
				parent.addView(button);
			}
		} catch (InvocationTargetException | IllegalAccessException | InstantiationException ex) {
		}
		// The row is never sized wider than maxVisible buttons. Three buttons of width 100 with
		// spacing 10 give 3*100 + 2*10 = 320. With no button made the row is 0 wide.
		if (count >= maxVisible) count = maxVisible;
		final FrameLayout.LayoutParams layoutParams =
			(FrameLayout.LayoutParams) parent.getLayoutParams();
		final int buttonWidth = count == 0 ? 0 : ((LightSourceButton) buttons.get(0)).getBackgroundWidth() * count
			+ buttonSpacing * (count - 1);
		layoutParams.width = buttonWidth;
		parent.setLayoutParams(layoutParams);
		// updateRowWidth then overrides the width with the grid-based value.
		updateRowWidth();
	}

	/** Entries with availability 1, or for which isRestricted returns true, get no button. */
	private static boolean hasNoButton(DataEntry entry, Context context) {
		return entry.getAvailability() == 1 || entry.isRestricted(context);
	}

	/**
	 * The child views are removed only when a parent is given. onDetach passes null, so the views
	 * stay in the row and only the buttons are released.
	 */
	private void clearButtons(RelativeLayout parent) {
		if (buttons != null) {
			for (Object object : buttons) {
				LightSourceButton button = (LightSourceButton) object;
				button.release();
			}
			buttons = null;
			if (parent != null) parent.removeAllViews();
		}
	}

	/**
	 * Renumbers the buttons between the two positions. From 5 to 2, positions 3, 4 and 5 become 2,
	 * 3 and 4. From 2 to 5, positions 2, 3 and 4 become 3, 4 and 5. When the two positions are
	 * equal, nothing changes.
	 */
	public final void shiftPositions(int fromPosition, int toPosition) {
		for (Object object : buttons) {
			LightSourceButton button = (LightSourceButton) object;
			int position = button.getPosition();
			if (fromPosition > toPosition && position > toPosition && position <= fromPosition) {
				button.placeAt(position - 1);
				continue;
			}
			if (fromPosition < toPosition && position < toPosition && position >= fromPosition) {
				button.placeAt(position + 1);
			}
		}
	}

	public final void setSelectedButton(LightSourceButton button) {
		selectedButton = button;
		// Mode 2 (IMPORTANT_FOR_ACCESSIBILITY_NO) hides every button from accessibility while a
		// button is selected. Mode 0 (AUTO) restores the default.
		final int accessibilityMode = button == null ? 0 : 2;
		for (Object object : buttons) {
			LightSourceButton b = (LightSourceButton) object;
			AccessibilityCompat.setImportantForAccessibility(b, accessibilityMode);
		}
	}

	public final void detachTouchLayout() {
		// touchLayout must already have a parent from attachTouchLayout, since it removes itself
		// from whatever its parent is.
		if (isModernDevice()) {
			((RelativeLayout) touchLayout.getParent()).removeView(touchLayout);
			getHost().getOverlayContainer().setVisibility(8);
		}
	}

	public final void showDragHint(boolean show) {
		if (isModernDevice()) {
			if (show) showHint(0);
			else getHost().getMessageBar().hideSecondary();
			return;
		}
		// Type 2 is RELATIVE_TO_PARENT. Showing slides the text down from one parent height above
		// while it fades in, and hiding reverses this. fillAfter keeps the final frame, so a
		// hidden hint stays transparent while its visibility is still VISIBLE.
		final AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation animation;
		AlphaAnimation alphaAnimation;
		if (show) {
			dragHintText.setVisibility(0);
			animation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, -1.0f, 2, 0.0f);
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		} else {
			animation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, 0.0f, 2, -1.0f);
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		}
		animationSet.addAnimation(animation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(400);
		animationSet.setFillAfter(true);
		// Each show or hide resets the hint to its normal colour.
		setDragHintHighlighted(false);
		dragHintText.startAnimation(animationSet);
	}

	public final void setDragHintHighlighted(boolean highlighted) {
		if (isModernDevice()) showHint(highlighted ? highlightColor : 0);
		else dragHintText.setTextColor(highlighted ? highlightColor : 0xffaaaaaa);
	}

	@Override
	public final void setWideScreen(boolean isWide) {
		super.setWideScreen(isWide);
		if (overlay != null) overlay.restartHint();
		dismissSelected();
		if (isModernDevice()) updatePadding();
		else updateHeight(isWide, 0);
	}

	private void updatePadding() {
		// When isSmallScreen(true) holds, the bottom padding is dropped. If no tutorial overlay is
		// present, that case calls markPending, and the other case turns the timer off.
		final boolean isWide = isSmallScreen(true);
		final int paddingBottom = isWide ? 0 : getDefaultPadding();
		scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
				scrollView.getPaddingRight(), paddingBottom);
		if (overlay == null) {
			if (isWide) markPending();
			else setTimerEnabled(false);
		}
	}

	@Override
	public final void onPluginSetting(String entryName, boolean deselectedValue) {
		if (buttons == null || buttons.size() == 0) return;
		final int count = buttons.size();
		if (overlay != null) overlay.restartHint();
		dismissSelected();
		if (deselectedValue || count <= maxVisible) {
			buildButtons(buttonRow);
			return;
		}
		int deselected = -1;
		for (Object object : buttons) {
			LightSourceButton button = (LightSourceButton) object;
			if (!button.getEntryName().equals(entryName)) continue;
			deselected = button.getInitialPosition();
			buttons.remove(button);
			button.release();
			buttonRow.removeView(button);
			// Breaking right after the remove keeps the for-each iterator from advancing over the
			// changed list, which would throw ConcurrentModificationException.
			break;
		}
		if (deselected >= 0) {
			for (Object object : buttons) {
				LightSourceButton button = (LightSourceButton) object;
				int position = button.getInitialPosition();
				if (position > deselected) button.setGrid(maxVisible, position - 1, buttonSpacing);
			}
		}
		updateRowWidth();
	}

	/**
	 * Returns whether a selected button existed, so tryLaunchPlugin can report the call as
	 * handled.
	 */
	private boolean dismissSelected() {
		if (selectedButton != null) {
			selectedButton.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * With saveSettings, each moved button's entry is moved in the database list to match its new
	 * position, its grid is reset to that position, and the list is saved once at the end. Without
	 * it, each moved button goes to its current position if applyImmediate is set, and back to its
	 * initial position otherwise.
	 */
	public final void finishMove(boolean saveSettings, boolean applyImmediate) {
		if (saveSettings) {
			final ViewDatabase dataHelper = getHost().getViewFactory();
			final ArrayList entries = dataHelper.getEntries();
			for (Object object : buttons) {
				LightSourceButton button = (LightSourceButton) object;
				if (button.hasMoved()) {
					final int index = button.getPosition();
					final DataEntry entry = button.getEntry();
					if (entry != null) {
						entries.remove(entry);
						// Positions are 1-based and count only the entries that get a button, so
						// the entry goes in front of the entry that holds that position, past the
						// skipped entries, or last. Entries are moved in button-list order, and
						// each remove shifts the indices used by later moves.
						int listIndex = 0;
						// Example: with entries [A, X, B, C] where X has no button, moving C to
						// position 2 removes C, then stops at B (A is shown 1, B is shown 2),
						// which gives [A, X, C, B]. An index past the last shown entry leaves
						// listIndex at size, so the entry is appended.
						for (int shown = 0; listIndex < entries.size(); listIndex++) {
							if (!hasNoButton((DataEntry) entries.get(listIndex), getContext())
									&& ++shown == index) break;
						}
						entries.add(listIndex, entry);
					}
					button.setGrid(maxVisible, index, buttonSpacing);
				}
			}
			dataHelper.saveAsync(getContext());
			return;
		}
		for (Object object : buttons) {
			LightSourceButton button = (LightSourceButton) object;
			if (button.hasMoved()) button.setGrid(maxVisible, applyImmediate ? 
					button.getPosition() : button.getInitialPosition(), buttonSpacing);
		}
	}

	@Override
	public final void onClick(final View v) {
		final LightSourceButton button = (LightSourceButton) v;
		// A click while locked or in edit mode is undone. Otherwise the button stays checked,
		// further clicks are locked, and the check task runs after the current event.
		if (clickLocked || isInEditMode()) {
			button.setChecked(false);
		} else {
			button.setChecked(true);
			clickLocked = true;
			v.post(new LightSourcesCheckTask(this, button));
		}
	}

	@Override
	public final void onShown(boolean toggleState) {
		super.onShown(toggleState);
		if (overlay != null) overlay.restartHint();
		// Rebuilds only when toggleState is true and the restriction mask differs from the last
		// one seen.
		if (toggleState) {
			int count = countEnabledSources();
			if (lastSourceCount != count) {
				lastSourceCount = count;
				buildButtons(buttonRow);
			}
		}
	}

	public final int getButtonCount() {
		return buttons.size();
	}

	@Override
	public final boolean tryLaunchPlugin() {
		// Returns false only when no button was selected and the host has no secondary view to
		// hide.
		if (dismissSelected()) return true;
		if (host.getSecondaryView() == null) return false;
		host.showSecondary(false);
		return true;
	}

	@Override
	public final boolean initLayout(RelativeLayout viewPanel) {
		// When super.initLayout returns true, nothing here runs and true is returned.
		if (super.initLayout(viewPanel)) return true;
		final Context context = getContext();
		final DrawableHelper helper = getLayoutHelper();
		maxVisible = 3;
		int sdkVersion = AndroidUtils.getSdkVersion();
		// Above SDK 4, the lookup runs once. SDK 14 and later get the "New" variant. On any
		// failure buttonConstructor stays null and buildButtons falls back to the base class.
		if (sdkVersion >= 4 && !buttonClassChecked) {
			buttonClassChecked = true;
			// @formatter:off
			try {
				String classPath = "com.evmeRen.superlight.ui.buttons.accessibility.LightSourceButtonAccessibility";
				if (sdkVersion >= 14) classPath += "New";
				buttonConstructor = Class.forName(classPath).getConstructor(LightSources.class,
						DataEntry.class);
			} catch (Exception e) {}
			// @formatter:on
		}
		if (isModernDevice()) disableTitle();
		View shadow = new View(context);
		shadow.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		shadow.setWillNotDraw(true);
		DrawableHelper.setViewBackground(shadow, createBackground());
		DrawableHelper.enableHardwareLayer(shadow);
		viewPanel.addView(shadow);
		container = new RelativeLayout(context);
		// dragHintText refers to this id with rule 2 (ABOVE), so the hint sits above the
		// container.
		container.setId(13331);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		container.setLayoutParams(layoutParams);
		int paddingEdge = helper.scalePixels(isModernDevice() ? 12 : 15);
		int paddingVertical = helper.scalePixels(3);
		container.setPadding(container.getPaddingLeft(), paddingVertical, container.getPaddingRight(),
				paddingVertical);
		viewPanel.addView(container);
		if (!isModernDevice()) {
			// Rule 12 (ALIGN_PARENT_BOTTOM) places the second gradient line at the bottom, while
			// the first stays at the top.
			container.addView(createGradientLine(context, null, 0));
			View line = createGradientLine(context, null, 0);
			((RelativeLayout.LayoutParams) line.getLayoutParams()).addRule(12);
			container.addView(line);
		}
		scrollView = new TrackingScrollView(context);
		// WRAP_CONTENT (-2) width, MATCH_PARENT (-1) height, centred horizontally inside the
		// container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -1);
		params.addRule(14);
		scrollView.setLayoutParams(params);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(true);
		container.addView(scrollView);
		buttonRow = new RelativeLayout(context);
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2);
		buttonRow.setLayoutParams(layoutParams2);
		buttonRow.setPadding(0, paddingEdge, 0, paddingEdge);
		buttonRow.setClipToPadding(false);
		scrollView.addView(buttonRow);
		if (!isModernDevice()) {
			dragHintText = new TextView(getContext());
			dragHintText.setText(R.string.ls_d);
			helper.setScaledTextSize(dragHintText, 23);
			dragHintText.setTypeface(null, 1);
			// -5592406 is 0xffaaaaaa, the same grey that setDragHintHighlighted restores.
			dragHintText.setTextColor(-5592406);
			dragHintText.setShadowLayer(1, 1, 1, -16777216);
			RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
			layoutParams5.addRule(14);
			layoutParams5.bottomMargin = helper.scalePixels(11);
			layoutParams5.addRule(2, 13331);
			dragHintText.setLayoutParams(layoutParams5);
			dragHintText.setVisibility(8);
			viewPanel.addView(dragHintText);
		}
		// Below SDK 4 or from SDK 16 on, a plain RelativeLayout is used. Between those versions, a
		// subclass is loaded by reflection.
		if (sdkVersion < 4 || sdkVersion >= 16) touchLayout = new RelativeLayout(context);
		else {
			try {
				touchLayout = (RelativeLayout) Class
						.forName("com.evmeRen.superlight.views.accessibility.LightSourcesAccessibility")
						.getConstructor(Context.class).newInstance(context);
			} catch (Exception e) {}
		}
		RelativeLayout.LayoutParams layoutParamsOverlay = new RelativeLayout.LayoutParams(-1, -1);
		touchLayout.setLayoutParams(layoutParamsOverlay);
		touchLayout.setVisibility(8);
		touchLayout.setOnTouchListener(this);
		AccessibilityCompat.setImportantForAccessibility(touchLayout, 2);
		// On modern devices touchLayout is not added here. attachTouchLayout places it later.
		if (!isModernDevice()) viewPanel.addView(touchLayout);
		// Priming the mask before the first build means onShown rebuilds only on a later change.
		lastSourceCount = countEnabledSources();
		buildButtons(buttonRow);
		updateHeight(isWideScreen(), 0);
		// On special devices the tutorial is skipped for as long as the class stays loaded.
		if (!tutorialSeen && isSpecialDevice()) tutorialSeen = true;
		// The tutorial overlay needs all of the following: not yet seen, no "ls_tut" flag, at
		// least two buttons, and either no app restrictions or "r_lights" containing "k_e".
		if (!tutorialSeen && !getViewPreferences().getBoolean("ls_tut", false) && buttons.size() >=
				2 && (!AppRestrictions.hasAppRestrictions(context) || AppRestrictions.containsRestrictionValue(
				context, "r_lights", "k_e"))) showOverlayLayer();
		if (isModernDevice()) updatePadding();
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// Any touch on touchLayout dismisses a selected button. Returning false leaves the touch
		// unconsumed.
		if (selectedButton != null && selectedButton.isSelected()) dismissSelected();
		return false;
	}

	@Override
	public final void onDeactivate(boolean switchToPrevious) {
		dismissSelected();
		super.onDeactivate(switchToPrevious);
	}

	@Override
	protected final void onLayoutRemoving(RelativeLayout layout, boolean instant) {
		// Requires the overlay set by onContainerAdded.
		layout.removeView(overlay);
		overlay.detach();
		overlay = null;
		dismissSelected();
		if (!instant) {
			// An animated close rebuilds the buttons and always marks the tutorial seen.
			buildButtons(buttonRow);
			// The timer stays on only for modern devices where isSmallScreen(true) holds.
			if (!isModernDevice() || !isSmallScreen(true)) setTimerEnabled(false);
			markTutorialSeen();
			return;
		}
		// On an instant removal, the tutorial only counts as seen if the overlay stayed open more
		// than 2 seconds since onContainerAdded.
		if (System.currentTimeMillis() - openTime > 2000) markTutorialSeen();
	}

	public final void attachTouchLayout(boolean toContainer) {
		if (isModernDevice()) {
			// touchLayout goes either into this view's container or into the host overlay
			// container. detachTouchLayout later detaches it from whichever parent it has.
			if (toContainer) getContainer(true).addView(touchLayout);
			else {
				RelativeLayout layout = getHost().getOverlayContainer();
				layout.addView(touchLayout);
				layout.setVisibility(0);
			}
		}
	}

	@Override
	public final void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		final int barY = savedState.getInt("sy");
		// A zero offset is skipped. Otherwise the task is posted so it runs after the scroll view
		// has been laid out.
		if (scrollView != null && barY != 0) scrollView.post(new LightSourcesScrollTask(this, barY));
	}

	@Override
	public final void onSaveState(Bundle savedState) {
		super.onSaveState(savedState);
		// Saved under "sy", the key that onRestoreState reads.
		savedState.putInt("sy", scrollView.getScrollY());
	}

	@Override
	public final void onDetach(RelativeLayout layout) {
		// Cleanup runs only for an initialized view. It removes the overlay, releases the buttons
		// without removing their views, and drops the touch listener.
		if (isInitialized()) {
			removeOverlay(false);
			clearButtons(null);
			touchLayout.setOnTouchListener(null);
		}
		super.onDetach(layout);
	}

	@Override
	public final void onStop() {
		super.onStop();
		claimController(0);
	}
}
