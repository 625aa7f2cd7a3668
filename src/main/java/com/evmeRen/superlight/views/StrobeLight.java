/*
 * Strobe panel where two seek bars set the on and off step durations and a button posts
 * StrobeResetTask. In flash mode 2, a toggle also starts or stops a torch strobe. buildEntries
 * turns the seek bars and saved color choices into an EntryList for one cycle, used both for the
 * torch through runTorchStrobe and for the screen through buildScreenEntries and
 * startScreenStrobe. Seek positions are saved to the view preferences on deactivate and read back
 * in initLayout, while color, random order, tap-to-exit and vibrate are edited through
 * onCreateSettings. initLayout must run before anything that reads the seek bars.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.VibratorHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.misc.ColorChoice;
import com.evmeRen.superlight.misc.ColorChoiceAdapter;
import com.evmeRen.superlight.misc.EntryList;
import com.evmeRen.superlight.misc.RoundedRectDrawable;
import com.evmeRen.superlight.ui.OverlayHostLayout;

import java.util.ArrayList;
import java.util.Random;

public class StrobeLight extends BaseOverlayView {
	
	/**
	 * Ids generated once at class initialization; the labels and seek bars use them to stack
	 * through RelativeLayout BELOW rules.
	 */
	private static final int onLabelId = AndroidUtils.generateViewId();
	private static final int offLabelId = AndroidUtils.generateViewId();
	private static final int onSeekId = AndroidUtils.generateViewId();
	private static final int offSeekId = AndroidUtils.generateViewId();
	
	/**
	 * Colors in spinner order, all with full alpha; COLORS[0] is the default saved color, and
	 * random mode plays all eight.
	 */
	private static final int[] COLORS = { 0xFFFFFFFF, 0xFF00D8FF, 0xFF00E400, 0xFFFF0000, 0xFFFFA200, 0xFFFCFF00, 0xFFFF00FC, 0xFFFFC0CB };
	
	/**
	 * Set in onDetach; once true, onPluginEvent leaves the toggle unchanged.
	 */
	boolean suppressCallbacks;
	/**
	 * True only when initLayout built the torch toggle in flash mode 2; it gates stopTorchStrobe
	 * and onPluginEvent.
	 */
	private boolean hasTorchToggle;
	CompoundButton torchToggle;
	/**
	 * Settings item index of the color spinner, kept so the spinner can be enabled or disabled.
	 */
	int colorItemIndex;
	private Button screenButton;
	private SeekBar onSeekBar, offSeekBar;
	
	public StrobeLight(OverlayHostLayout host) {
		super(host);
	}
	
	/**
	 * Maps progress to a step duration inversely, so more progress gives a shorter step. With max
	 * 100, progress 100 gives 50, progress 0 gives 1200, and progress 50 gives (50/100)*1150 + 50
	 * = 625.
	 */
	private static int toDelay(SeekBar sb) {
		return (int) (((float) (sb.getMax() - sb.getProgress()) / sb.getMax()) * 1150.0f) + 50;
	}
	
	private SeekBar createSeekBar(int id, int prev) {
		SeekBar sb = new SeekBar(getContext());
		sb.setId(id);
		// Full width (-1, MATCH_PARENT) and wrapped height (-2); placed below prev unless prev is
		// 0, meaning first in its container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		if (prev != 0) {
			params.addRule(RelativeLayout.BELOW, prev);
		}
		sb.setLayoutParams(params);
		sb.setMax(100);
		// Samsung devices on Gingerbread MR1 or older get 10dp of horizontal padding; all others
		// keep the default.
		if (AndroidUtils.getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1 && AndroidUtils.getManufacturer().equalsIgnoreCase("samsung")) {
			int padding = ScreenMetrics.dpToPixels(10);
			sb.setPadding(padding, sb.getPaddingTop(), padding, sb.getPaddingBottom());
		}
		return sb;
	}
	
	private TextView createLabel(int id, int text, int prev) {
		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.dpToPixels(17));
		int color;
		// Text color depends only on isModernDevice.
		if (isModernDevice()) {
			color = -328966;
		} else {
			color = -5592406;
		}
		tv.setTextColor(color);
		tv.setText(text);
		tv.setId(id);
		// Hidden from accessibility because the seek bar below carries the same text as its
		// content description.
		AccessibilityCompat.setImportantForAccessibility(tv, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		if (prev != 0) {
			params.addRule(RelativeLayout.BELOW, prev);
		}
		tv.setLayoutParams(params);
		ViewCompat.setTextAlignmentStart(tv);
		return tv;
	}
	
	static void startScreenStrobe(StrobeLight light, EntryList entries) {
		SharedPreferences prefs = light.getViewPreferences();
		// Passes the tap-to-exit and vibrate preferences through to startStrobe, with true and 0
		// for the other options.
		light.startStrobe(entries.getEntries(), true, 0, readTapToExit(prefs), readVibrate(prefs), null);
	}
	
	static void setTorchStrobe(StrobeLight light, boolean enabled) {
		light.runTorchStrobe(enabled);
	}
	
	/**
	 * Does nothing while the toggle is off. torchToggle is set only in flash mode 2.
	 */
	static void restartTorchStrobe(StrobeLight light) {
		if (light.torchToggle.isChecked()) {
			light.runTorchStrobe(true);
		}
	}
	
	static EntryList buildScreenEntries(StrobeLight light) {
		return light.buildEntries(true);
	}
	
	private static boolean readVibrate(SharedPreferences prefs) {
		return prefs.getBoolean("vibrate", false);
	}
	
	private static boolean readTapToExit(SharedPreferences prefs) {
		// Tap-to-exit defaults to on, while vibrate and random default to off.
		return prefs.getBoolean("tte", true);
	}
	
	private static int readColor(SharedPreferences prefs) {
		// Falls back to COLORS[0] when no color is saved.
		return prefs.getInt("color", COLORS[0]);
	}
	
	private static boolean readRandom(SharedPreferences prefs) {
		return prefs.getBoolean("rand", false);
	}
	
	@Override
	public final int getIconResId() {
		return R.drawable.sl_icon;
	}
	
	/**
	 * true builds torch entries, vibrates if enabled and turns the torch on, first setting the
	 * highest level in power mode 2. false shuts the torch down.
	 */
	private void runTorchStrobe(boolean on) {
		
		if (on) {
			// One on/off cycle is built from the current seek bars, and vibration happens before
			// the torch turns on.
			ArrayList entries = buildEntries(false).getEntries();
			vibrateIfEnabled();
			TorchMode helper = getTorchMode();
			Context context = getContext();
			if (TorchMode.getPowerMode(context) == 2) {
				helper.setLevel(context, TorchMode.getMaxLevel(context), false);
			}
			helper.turnOnDefault(context, entries, BaseOverlayView.isLedNotEnabled(context), null, BaseOverlayView.keepScreenOn(context), true, 0);
		} else {
			stopTorchStrobe();
		}
	}
	
	private TorchMode getTorchMode() {
		return (TorchMode) getPanelItem(2);
	}
	
	
	final void stopTorchStrobe() {
		if (hasTorchToggle) {
			Context context = getContext();
			getTorchMode();
			if (TorchMode.isOn(context)) {
				vibrateIfEnabled();
				getTorchMode().shutDown(context);
			}
		}
	}
	
	private void vibrateIfEnabled() {
		if (readVibrate(getViewPreferences())) {
			VibratorHelper.vibrate(getContext());
		}
	}
	
	/**
	 * Entries for one cycle. forScreen true builds colored screen entries; false builds torch entries
	 * flagged 1 for the on step and 0 for the off step.
	 */
	final EntryList buildEntries(boolean forScreen) {
		// Reads onSeekBar and offSeekBar, so initLayout must have built them; with either still
		// null, toDelay throws NullPointerException.
		EntryList entries = new EntryList();
		int onTime = toDelay(onSeekBar);
		int offTime = toDelay(offSeekBar);
		
		if (forScreen) {
			SharedPreferences prefs = getViewPreferences();
			// Colors are drawn without replacement, so each of the eight appears once per cycle in
			// a new order, each followed by a black off step, for 16 entries. Otherwise the cycle
			// is two entries: the saved color, then black.
			if (readRandom(prefs)) {
				ArrayList<Integer> list = new ArrayList(COLORS.length);
				for (int color : COLORS) {
					list.add(Integer.valueOf(color));
				}
				Random rnd = new Random();
				while (true) {
					int size = list.size();
					if (size <= 0) {
						break;
					}
					entries.addEntry(onTime, 0, list.remove(rnd.nextInt(size)).intValue());
					entries.addEntry(offTime, 0, -16777216);
				}
			} else {
				entries.addEntry(onTime, 0, readColor(prefs));
				entries.addEntry(offTime, 0, -16777216);
			}
		} else {
			entries.addEntry(onTime, 1, 0);
			entries.addEntry(offTime, 0, 0);
		}
		return entries;
	}

	@Override
	public final int getTitleResId() {
		return R.string.k5;
	}
	
	@Override
	public final void onPluginEvent(int eventType, int event, int val, Object obj) {
		switch (eventType) {
			case 2:
				switch(event) {
					case 2:
						// Type 2, event 2 unchecks the toggle. It is skipped when there is no
						// toggle or after onDetach has set suppressCallbacks.
						if (hasTorchToggle && !suppressCallbacks) {
							torchToggle.setChecked(false);
						}
						break;
					default:
						break;
				}
				break;
		}
	}
	
	@Override
	protected final void onCreateSettings(SettingsView sv) {
		Context context = getContext();
		sv.addTextItem(context.getString(R.string.set));
		SharedPreferences prefs = getViewPreferences();
		boolean random = readRandom(prefs);
		sv.addSwitchItem(context.getString(R.string.wc_rand), null,
			new StrobeRandomListener(this, prefs, sv), false, random);
		ColorChoiceAdapter adapter = new ColorChoiceAdapter(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(new ColorChoice(COLORS[0], context.getString(R.string.wc_cw)));
		adapter.add(new ColorChoice(COLORS[1], context.getString(R.string.wc_cb)));
		adapter.add(new ColorChoice(COLORS[2], context.getString(R.string.wc_cg)));
		adapter.add(new ColorChoice(COLORS[3], context.getString(R.string.wc_cr)));
		adapter.add(new ColorChoice(COLORS[4], context.getString(R.string.wc_co)));
		adapter.add(new ColorChoice(COLORS[5], context.getString(R.string.wc_cy)));
		adapter.add(new ColorChoice(COLORS[6], context.getString(R.string.wc_cp)));
		adapter.add(new ColorChoice(COLORS[7], context.getString(R.string.wc_cpi)));
		int colorValue = readColor(prefs);
		int count = adapter.getCount();
		int selPos = 0;
		int i = 0;
		// Finds the spinner position whose color equals the saved one; an unmatched saved color
		// leaves position 0, the first color.
		while (true) {
			if (i >= count) {
				break;
			}
			if (colorValue == ((ColorChoice) adapter.getItem(i)).color) {
				selPos = i;
				break;
			}
			i++;
		}
		colorItemIndex = sv.addSpinnerItem(context.getString(R.string.wc_col), null,
			adapter, new StrobeColorSpinnerListener(this, prefs), selPos, ScreenMetrics.dpToPixels(150));
		// The single color is not used while random is on, so its spinner starts disabled.
		if (random) {
			sv.setItemEnabled(colorItemIndex, false);
		}
		sv.addSwitchItem(context.getString(R.string.tte),
			context.getString(R.string.tte_d), new StrobeTapToExitListener(this, prefs), true, readTapToExit(prefs));
		if (VibratorHelper.isVibratorAvailable(context)) {
			sv.addSwitchItem(context.getString(R.string.set_vib),
				null, new StrobeVibrateListener(this, prefs), true, readVibrate(prefs));
		}
		getTorchMode();
		if (TorchMode.getFlashMode(context) == 2) {
			addLedSettings(sv);
		}
	}
	
	@Override
	public final boolean supportsSettings() {
		return true;
	}
	
	@Override
	public final boolean initLayout(RelativeLayout rl) {
		boolean wasInit = super.initLayout(rl);
		if (!wasInit) {
			DrawableHelper.setViewBackground(this, createBackground());
			Context context = getContext();
			DrawableHelper helper = getLayoutHelper();
			View touchShield = createTouchShield(context);
			if (touchShield != null) {
				rl.addView(touchShield);
			}
			RelativeLayout container = new RelativeLayout(context);
			// 0x122 is 290, so the centered container is 290 by 240 before scaling, and the
			// settings box takes 170 of that height.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(helper.scalePixels(0x122), helper.scalePixels(240));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.setLayoutParams(params);
			rl.addView(container);
			RelativeLayout settings = new RelativeLayout(context);
			settings.setLayoutParams(new RelativeLayout.LayoutParams(-1, helper.scalePixels(170)));
			if (isModernDevice()) {
				GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xFF424242, 0xFF515151 });
				bg.setCornerRadius(ScreenMetrics.dpToPixels(8));
				DrawableHelper.setViewBackground(settings, bg);
				DrawableHelper.setViewElevation(settings, ScreenMetrics.dpToPixels(4));
			} else {
				DrawableHelper.setViewBackground(settings, RoundedRectDrawable.createFrameDrawable(context, helper));
			}
			int padding = helper.scalePixels(10);
			settings.setPadding(padding, padding, padding, padding);
			container.addView(settings);
			RelativeLayout seekContainer = new RelativeLayout(context);
			RelativeLayout.LayoutParams seekParams = new RelativeLayout.LayoutParams(-1, -2);
			seekParams.addRule(RelativeLayout.CENTER_VERTICAL);
			seekContainer.setLayoutParams(seekParams);
			settings.addView(seekContainer);
			SharedPreferences prefs = getViewPreferences();
			// Saved progress defaults to 50, which toDelay turns into 625 per step.
			int onProgress = prefs.getInt("on", 50);
			int offProgress = prefs.getInt("off", 50);
			TextView onLabel = createLabel(onLabelId, R.string.on_int, 0);
			onLabel.getLayoutParams();
			seekContainer.addView(onLabel);
			onSeekBar = createSeekBar(onSeekId, onLabel.getId());
			AccessibilityCompat.setContentDescription(onSeekBar, context.getString(R.string.on_int));
			onSeekBar.setProgress(onProgress);
			seekContainer.addView(onSeekBar);
			TextView offLabel = createLabel(offLabelId, R.string.off_int, onSeekBar.getId());
			((RelativeLayout.LayoutParams)offLabel.getLayoutParams()).topMargin = (padding * 2);
			seekContainer.addView(offLabel);
			offSeekBar = createSeekBar(offSeekId, offLabel.getId());
			AccessibilityCompat.setContentDescription(offSeekBar, context.getString(R.string.off_int));
			offSeekBar.setProgress(offProgress);
			seekContainer.addView(offSeekBar);
			final TorchMode torch = getTorchMode();
			// A torch left lit is shut off when the panel is first built.
			if (TorchMode.isOn(context)) {
				torch.shutDown(context);
			}
			RelativeLayout buttonRow = new RelativeLayout(context);
			RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(-1,
				container.getLayoutParams().height - settings.getLayoutParams().height);
			rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			buttonRow.setLayoutParams(rowParams);
			container.addView(buttonRow);
			screenButton = new Button(context);
			screenButton.setOnClickListener(this);
			// Flash mode 2 gives two half-width controls, the screen button and the torch toggle
			// at the end. Only in this mode are seek bar changes listened to.
			if (TorchMode.getFlashMode(context) == 2) {
				hasTorchToggle = true;
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(container.getLayoutParams().width / 2, -2);
				btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
				screenButton.setLayoutParams(btnParams);
				screenButton.setText(R.string.sl_scr);
				buttonRow.addView(screenButton);
				torchToggle = new ToggleButton(context);
				// Both calls happen before the listener is attached below, so neither change
				// starts or stops a strobe.
				torchToggle.setChecked(true);
				torchToggle.setChecked(false);
				RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(btnParams.width, -2);
				toggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
				toggleParams.addRule(ViewCompat.ALIGN_PARENT_END);
				torchToggle.setLayoutParams(toggleParams);
				buttonRow.addView(torchToggle);
				torchToggle.setOnCheckedChangeListener(new StrobeToggleListener(this));
				StrobeSeekListener seekListener = new StrobeSeekListener(this);
				onSeekBar.setOnSeekBarChangeListener(seekListener);
				offSeekBar.setOnSeekBarChangeListener(seekListener);
			} else {
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(container.getLayoutParams().width / 2, -2);
				btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				screenButton.setLayoutParams(btnParams);
				screenButton.setText(R.string.sl_s);
				buttonRow.addView(screenButton);
			}
			wasInit = false;
		}
		return wasInit;
	}
	
	@Override
	public final void onDetach(RelativeLayout rl) {
		// Unhooks every listener added in initLayout; skipped if the layout was never built.
		if (isInitialized()) {
			if (torchToggle != null) {
				torchToggle.setOnCheckedChangeListener(null);
			}
			screenButton.setOnClickListener(null);
			// Stops later plugin events from touching the toggle. torchToggle is null outside
			// flash mode 2.
			suppressCallbacks = true;
			onSeekBar.setOnSeekBarChangeListener(null);
			offSeekBar.setOnSeekBarChangeListener(null);
		}
		super.onDetach(rl);
	}
	
	@Override
	protected final int checkAvailability() {
		return 2;
	}

	@Override
	public final void onDeactivate(boolean keepPanel) {
		// Seek positions are saved on every deactivate, so the next initLayout restores them; the
		// torch strobe is stopped only when keepPanel is false.
		SharedPreferences.Editor prefs = getViewPreferences().edit();
		prefs.putInt("on", onSeekBar.getProgress());
		prefs.putInt("off", offSeekBar.getProgress());
		PrefsHelper.applyEditor(prefs);
		if (!keepPanel) {
			stopTorchStrobe();
		}
		super.onDeactivate(keepPanel);
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		getTorchMode();
	}

	@Override
	public final void onClick(View v) {
		// The work is posted to this view's queue instead of running inside the click callback.
		post(new StrobeResetTask(this));
	}
	
	}
