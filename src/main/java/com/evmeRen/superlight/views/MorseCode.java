/*
 * Turns a typed message into Morse code and plays it on the camera LED or as screen flashes, and
 * also offers manual flashing in two full-screen modes. setMode swaps the container's child
 * between the editor form (mode 1) and one shared FixedBorderView (modes 2 and 3). The editor
 * keeps morseText as the last accepted message: onMorseTextChanged sets it, buildEntries turns it
 * into timed on/off entries for the torch or the screen strobe, and onDeactivate saves it with the
 * speed and repeat settings. initLayout must create the encoder and the legend layout before
 * setMode, and onDetach removes the listeners and sets detached so later plugin events leave the
 * toggle alone.
 */
package com.evmeRen.superlight.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.evmeRen.morse.MorseEncoder;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.ScreenController;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.misc.ColorChoice;
import com.evmeRen.superlight.misc.ColorChoiceAdapter;
import com.evmeRen.superlight.misc.EntryList;
import com.evmeRen.superlight.misc.RoundedRectDrawable;
import com.evmeRen.superlight.ui.OverlayHostLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MorseCode extends BaseOverlayView {
	/**
	 * The order matches the color names added in onCreateSettings. The default color in getColor
	 * equals the first entry, so a fresh install selects white.
	 */
	private static final int[] COLORS = new int[] {
		0xFFFFFFFF,
		0xFF00D8FF,
		0xFF00E400,
		0xFFFF0000,
		0xFFFFA200,
		0xFFFCFF00,
		0xFFFF00FC,
		0xFFFFC0CB
	};
	
	/**
	 * playing makes press and release act once each, so every blinkOn or fill is matched by one
	 * blinkOff or clear; ignoreTextChange skips exactly one watcher call; detached is set in
	 * onDetach and blocks onPluginEvent.
	 */
	boolean playing, ignoreTextChange, detached;
	/**
	 * Set only when the editor is built while TorchMode.getFlashMode returns 2, which is also the
	 * only case that creates torchToggle.
	 */
	private boolean hasTorchToggle;
	/**
	 * mode is 1 for the editor, 2 for manual LED flashes and 3 for manual screen flashes at full
	 * brightness; setMode treats any other value as 1. settingsIndex holds the reference switch's
	 * item index so its enabled state can be changed, and the switch starts disabled when the
	 * saved mode is 1.
	 */
	int mode, settingsIndex;
	/**
	 * Set by onCreateSettings and cleared by onLayoutChanged; while set, applyModeState neither
	 * starts the torch nor changes the overlay.
	 */
	private boolean inSettings;
	/**
	 * Created on the first switch to mode 2 or 3 and reused after that, together with its touch
	 * and key listeners.
	 */
	FixedBorderView flashView;
	/**
	 * The one child that setMode removes from the container before adding the next mode's view.
	 */
	private View currentView;
	/**
	 * Built once; later switches back to mode 1 reuse it, so text, speed and repeat state survive
	 * mode changes.
	 */
	private RelativeLayout mainLayout;
	EditText editText;
	private TextWatcher textWatcher;
	private SeekBar speedBar;
	CheckBox repeatCheckBox;
	private RelativeLayout legendLayout;
	/**
	 * Column layout used by the last legend build; buildLegend compares it with isWideScreen to
	 * decide whether to rebuild.
	 */
	private boolean wideLegend;
	/**
	 * Built from the encoder's table on the first legend build, sorted once, and reused for every
	 * later rebuild.
	 */
	private ArrayList<MorsePattern> legendEntries;
	
	/**
	 * Null when the field is empty or blank, otherwise the trimmed, uppercased text with single
	 * spaces that the encoder accepted.
	 */
	CharSequence morseText;
	MorseEncoder morseEncoder;
	
	private CompoundButton torchToggle;
	private Button screenButton;
	
	public MorseCode(OverlayHostLayout parent) {
		super(parent);
	}
	
	/**
	 * Builds or reuses the view for the given mode, puts it in the container and sets brightness,
	 * background and legend to match.
	 */
	void setMode(int mode) {
		// Unchecking the torch toggle first stops any running LED playback before the views are
		// swapped.
		uncheckTorchToggle();
		
		RelativeLayout container = getContainer(true);
		
		if (currentView != null) {
			container.removeView(currentView);
		}
		this.mode = mode;
		
		switch (mode) {
		
		// Unknown modes fall through into the editor case.
		default:
		case 1: {
			getScreenController().resetBrightness();
			setLegendShown(false);
			
			// The editor is built once, so this path only restores the background and selects
			// mainLayout again.
			if (mainLayout != null) {
				currentView = mainLayout;
				DrawableHelper.setViewBackground(this, createBackground());
				break;
			}
			
			Context context = getContext();						
			DrawableHelper helper = getLayoutHelper();
			
			mainLayout = new RelativeLayout(context);
			// Panel is 290 by 240 scaled pixels. The framed area takes 170 of that height and the
			// button strip gets the other 70.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(helper.scalePixels(290), helper.scalePixels(240));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainLayout.setLayoutParams(lp);
			
			RelativeLayout llSurround = new RelativeLayout(context);
            llSurround.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    helper.scalePixels(170)));
			
            // Newer devices get a gray gradient with rounded corners and elevation; older ones use
            // the frame drawable.
            if (isModernDevice()) {
                GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        0xFF424242,
                        0xFF515151
                });
                g.setCornerRadius(ScreenMetrics.dpToPixels(8));
                DrawableHelper.setViewBackground(llSurround, g);
                DrawableHelper.setViewElevation(llSurround, ScreenMetrics.dpToPixels(4));
            }
            else {
                DrawableHelper.setViewBackground(llSurround, RoundedRectDrawable.createFrameDrawable(context, helper));
            }
            
            int pad = helper.scalePixels(10);
            llSurround.setPadding(pad, pad, pad, pad);
            mainLayout.addView(llSurround);
			
            RelativeLayout.LayoutParams params;
            
            RelativeLayout secondary = new RelativeLayout(context);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            secondary.setLayoutParams(params);
            llSurround.addView(secondary);
            
            SharedPreferences prefs = getViewPreferences();
            
            editText = new EditText(context);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            editText.setLayoutParams(params);
            editText.setId(AndroidUtils.generateViewId());
            // The saved text, or "SOS" on first use, is loaded straight into morseText without
            // going through the encoder check; the watcher only runs on later edits.
            CharSequence txt = (morseText = prefs.getString("text", "SOS"));
            editText.setText(txt);
            textWatcher = new MorseTextWatcher(this);
            editText.addTextChangedListener(textWatcher);
            editText.setSingleLine();
            // Done closes the keyboard, and the input flags ask for ASCII, capital letters and no
            // suggestions, which suits the encoder's uppercase check.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_FORCE_ASCII);
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            secondary.addView(editText);
            
            // Honeycomb and later get a 10-pixel gap between rows, older versions get 6 (both
            // scaled).
            int margin = AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB
                    ? helper.scalePixels(10) : helper.scalePixels(6);
            TextView label = new TextView(getContext());
            
            styleHint(label);
            label.setText(R.string.mc_sp);
            label.setId(AndroidUtils.generateViewId());
            AccessibilityCompat.setImportantForAccessibility(label, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The BELOW rule needs a non-zero id, so it is added only when an id was generated.
            if (editText.getId() != 0)
                params.addRule(RelativeLayout.BELOW, editText.getId());
            label.setLayoutParams(params);
            ((RelativeLayout.LayoutParams) label.getLayoutParams()).topMargin = margin;
            ViewCompat.setTextAlignmentStart(label);
            secondary.addView(label);

            speedBar = new SeekBar(getContext());
            speedBar.setId(AndroidUtils.generateViewId()); // nb: Used in addRule below.
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (label.getId() != 0)
                params.addRule(RelativeLayout.BELOW, label.getId());
            speedBar.setLayoutParams(params);
            // A maximum of 100 makes the progress a percentage; buildEntries turns it into a unit
            // length, and the default of 50 gives 575 ms.
            speedBar.setMax(100);
            // Adjust the seekbar padding on old Samsung devices.
            if (AndroidUtils.getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1
                    && AndroidUtils.getManufacturer().equalsIgnoreCase("samsung")) {
                int converted = ScreenMetrics.dpToPixels(10);
                speedBar.setPadding(converted, speedBar.getPaddingTop(), converted, speedBar.getPaddingBottom());
            }
            AccessibilityCompat.setContentDescription(speedBar, context.getString(R.string.mc_sp));
            speedBar.setProgress(prefs.getInt("speed", 50));
            secondary.addView(speedBar);

            repeatCheckBox = new CheckBox(context);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, speedBar.getId());
            params.topMargin = margin;
            repeatCheckBox.setLayoutParams(params);
            repeatCheckBox.setText(R.string.mc_r);
            styleHint(repeatCheckBox);
            repeatCheckBox.setChecked(prefs.getBoolean("repeat", true));
            ViewCompat.setTextAlignmentStart(repeatCheckBox);
            repeatCheckBox.setOnCheckedChangeListener(new MorseToggleListener(
                    this));
            secondary.addView(repeatCheckBox);
            getTorchMode();
            
            RelativeLayout buttonStrip = new RelativeLayout(context);
            // The strip fills the panel height left below the framed area, 240 − 170 = 70 scaled
            // pixels, at the bottom.
            buttonStrip.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    mainLayout.getLayoutParams().height - llSurround.getLayoutParams().height));
            ((RelativeLayout.LayoutParams) buttonStrip.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainLayout.addView(buttonStrip);
            
            screenButton = new Button(context);
            screenButton.setOnClickListener(this);
            // With flash mode 2 the strip holds a screen button and a torch toggle side by side,
            // each half the panel width; otherwise it holds just the screen button, centered.
            boolean hasTorch = TorchMode.getFlashMode(context) == 2;
            if(hasTorch)
            {
            	hasTorchToggle = true;
                params = new RelativeLayout.LayoutParams(mainLayout.getLayoutParams().width / 2,
                        LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(ViewCompat.ALIGN_PARENT_START);
                screenButton.setLayoutParams(params);
                screenButton.setText(R.string.sl_scr);
                buttonStrip.addView(screenButton);

                torchToggle = new ToggleButton(context);
                // Both calls run before the checked-change listener is attached, so neither
                // reaches MorseTorchToggleListener.
                torchToggle.setChecked(true);
                torchToggle.setChecked(false);
                params = new RelativeLayout.LayoutParams(params.width, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(ViewCompat.ALIGN_PARENT_END);
                torchToggle.setLayoutParams(params);
                buttonStrip.addView(torchToggle);
                
	            torchToggle.setOnCheckedChangeListener(new MorseTorchToggleListener(this));
	            
	            // The seek listener is only attached in the torch branch, so without a torch the
	            // speed bar has no change listener.
	            speedBar.setOnSeekBarChangeListener(new MorseSeekListener(this));
            }
            else
            {
                params = new RelativeLayout.LayoutParams(mainLayout.getLayoutParams().width / 2,
                        LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                screenButton.setLayoutParams(params);
                screenButton.setText(R.string.sl_s);
                buttonStrip.addView(screenButton);
            }
            // With the default "SOS" or any saved non-null text, both play controls start enabled.
            setPlayEnabled(morseText != null);
            
			currentView = mainLayout;
			
			DrawableHelper.setViewBackground(this, createBackground());
			break;
		}
			
		case 3:
		// Modes 2 and 3 share the black full-screen flash view; mode 3 also raises brightness to
		// the maximum.
		case 2: {
			View v = flashView;
			if (v != null) {
				currentView = v;
			} else {
				Context context = getContext();

				v = flashView = new FixedBorderView(context, getLayoutHelper());
				v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				v.setFocusable(true);
				AccessibilityCompat.setContentDescription(v, context.getString(R.string.wc_fl));

				v.setOnTouchListener(new MorseTouchListener(this));
				v.setOnKeyListener(new MorseKeyListener(this));
				currentView = v;
			} 
			setBackgroundColor(0XFF000000);
			if (mode == 3) {
				getScreenController().setBrightness(1.f);
			} else {
				getScreenController().resetBrightness();
			}
			setLegendShown(true);
			break;
		}
			
		}
		// Each branch sets currentView, so the view added here is always the one for the new mode.
		container.addView(currentView);
	}

	/**
	 * Does nothing for a null field, so it is safe to call before the editor exists; clearing
	 * focus also stops the field from taking the keyboard back.
	 */
	void hideKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			editText.clearFocus();
		}
	}

	/**
	 * dpToPixels gives pixels, so the size is set in PX units to avoid scaling it twice.
	 */
	private static void styleHint(TextView l) {
		l.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.dpToPixels(17));
		l.setTextColor(isModernDevice() ? 0xFFFAFAFA : 0xFFAAAAAA);
	}
	
	/**
	 * The flash flag only decides whether the vibration cue fires. A null list sends null entries
	 * to the torch, which is how applyModeState starts mode 2; repeat is read from the checkbox
	 * when it exists.
	 */
	private void startPlayback(EntryList l, boolean flash) {
		if(flash)
			vibrateIfEnabled();
		
		TorchMode torch = getTorchMode();
		Context context = getContext();
		// In power mode 2, the highest level is applied before the torch starts.
		if(TorchMode.getPowerMode(context) == 2)
			torch.setLevel(context, TorchMode.getMaxLevel(context), false);
		torch.turnOnDefault(
						context, l == null ? null : l.getEntries(), 
						isLedNotEnabled(context), null,
			            keepScreenOn(context), repeatCheckBox != null && repeatCheckBox.isChecked(), 0);
	}
	
	/**
	 * Validates and normalizes each edit; for example "  s  o s " is trimmed to "s  o s",
	 * whitespace runs collapse to "S O S", and that becomes morseText if the encoder accepts it.
	 */
	void onMorseTextChanged(Editable editable) {
		if (ignoreTextChange) {
			ignoreTextChange = false;
			return;
		}
		// Any edit stops torch playback that is running, so the old message never keeps playing
		// after the text changes.
		uncheckTorchToggle();
		String trimmed = editable.toString().trim();
		CharSequence sequence;
		if (trimmed != null && trimmed.length() != 0)
			sequence = trimmed.replaceAll("\\s+", " ").toUpperCase(Locale.US);
		else
			sequence = null;
		if (sequence != null) {
			// Text the encoder rejects shows an alert and puts the field back to the last accepted
			// message.
			if (morseEncoder.canEncode(sequence)) {
				setPlayEnabled(true);
				morseText = sequence;
			} else {
				Context context = getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.mc_it));
				builder.setMessage(context.getString(R.string.mc_im));
				builder.setPositiveButton(android.R.string.ok, new MorseDialogListener(this));
				builder.show();
				// the replacement below triggers the watcher again and must be skipped
				ignoreTextChange = true;
				// The field goes back to the last accepted message, e.g. "SOS#" or "S#OS" becomes
				// "SOS", so it always matches the text that is sent.
				editable.replace(0, editable.length(), morseText == null ? "" : morseText);
			}
		} else {
			// Blank input clears the message and disables both play controls until valid text is
			// entered.
			morseText = null;
			setPlayEnabled(false);
		}
	}
	
	/**
	 * Plays the list as a screen strobe, using the repeat box and the tap-to-exit and vibrate
	 * preferences; this needs the editor to be built, because repeatCheckBox is read without a
	 * null check.
	 */
	void playOnScreen(EntryList list) {
		SharedPreferences prefs = getViewPreferences();
		startStrobe(list.getEntries(), repeatCheckBox.isChecked(), 0, isTapToExitEnabled(prefs), isVibrateEnabled(prefs), null);
	}
		
	/**
	 * Preference defaults used across the class: vibrate off, tap-to-exit on, color white, mode 1
	 * and reference legend on.
	 */
	private static boolean isVibrateEnabled(SharedPreferences p) {
		return p.getBoolean("vibrate", false);
	}
	
	/**
	 * Checking the toggle hides the keyboard and plays the message on the LED with the vibration
	 * cue; unchecking stops the torch, with the cue if the torch was on.
	 */
	void onTorchToggled(boolean checked) {
		if (checked) {
			hideKeyboard(editText);
			startPlayback(buildEntries(true), true);
		} else {
			stopTorch(true);
		}
	}
	
	private static boolean isTapToExitEnabled(SharedPreferences p) {
		return p.getBoolean("tte", true);
	}
	
	private static int getColor(SharedPreferences p) {
		return p.getInt("color", 0xffffffff);
	}
	
	private static int getSavedMode(SharedPreferences p) {
		return p.getInt("mode", 1);
	}
	
	/**
	 * In mode 2 the LED is blinked on; in mode 3 the view is filled with the chosen color. The
	 * playing flag turns repeated press events into one.
	 */
	void onFlashPressed() {
		if (!playing) {
			playing = true;
			if (mode == 2) {
				getTorchMode();
				TorchMode.blinkOn(getContext());
			} else {
				// getColor falls back to white when no color has been chosen.
				flashView.setFillColor(getColor(getViewPreferences()));
			}
		}
	}
	
	/**
	 * Needs legendLayout to exist, which initLayout ensures before its first setMode call. The
	 * legend is shown only when asked and the "ref" preference is on.
	 */
	void setLegendShown(boolean shown) {
		if(shown)
		{
			if(isRefEnabled(getViewPreferences()))
			{
				legendLayout.setVisibility(View.VISIBLE);
				buildLegend();
			}
			else
				legendLayout.setVisibility(View.GONE);
		}
		else
			legendLayout.setVisibility(View.GONE);
	}

	private static boolean isRefEnabled(SharedPreferences p) {
		return p.getBoolean("ref", true);
	}
	
	/**
	 * Outside settings, mode 2 starts the torch with no entries, and modes 2 and 3 hide the
	 * overlay while mode 1 shows it. Inside settings nothing changes.
	 */
	private void applyModeState() {
		if(mode == 2 && !inSettings)
			startPlayback(null, false);
		if(!inSettings)
			switch(mode)
			{
				case 2: case 3:
					setOverlayVisible(false, true);
					break;
				default:
					setOverlayVisible(true, true);
			}
	}
	
	/**
	 * Undoes onFlashPressed in the same mode. A fill of 0 is fully transparent, so the black
	 * background shows through.
	 */
	void onFlashReleased() {
		if (playing) {
			playing = false;
			if (mode == 2) {
				getTorchMode();
				TorchMode.blinkOff(getContext());
			} else {
				// Fill 0 has alpha 0, so the view goes back to showing the black background.
				flashView.setFillColor(0);
			}
		}
	}

	/**
	 * The timer is enabled only in the two flash modes.
	 */
	private void updateTimer() {
		switch(mode)
		{
			case 2: case 3:
				setTimerEnabled(true);
				break;
			default:
				setTimerEnabled(false);
		}
	}

	/**
	 * Only a visible legend is rebuilt, so width changes in mode 1 cost nothing.
	 */
	private void refreshLegend() {
		if(legendLayout.getVisibility() == View.VISIBLE)
			buildLegend();
	}

	/**
	 * Fills legendLayout with two or three text columns, one line per character followed by its
	 * dots and dashes.
	 */
	private void buildLegend() {
		// rebuild only when empty or when the column layout changed
		if(legendLayout.getChildCount() > 0)
			if(wideLegend == isWideScreen())
				return;
		
		wideLegend = isWideScreen();
		legendLayout.removeAllViews();
		if(legendEntries == null) //create encode table list sorted
		{
			// The table is copied into a list once and sorted with MorsePatternComparator, so
			// rebuilds only redo the layout.
			HashMap<Character, boolean[]> m = morseEncoder.getMorseTable();
			legendEntries = new ArrayList<MorsePattern>(m.size());
			for(Map.Entry<Character, boolean[]> x : m.entrySet())
				legendEntries.add(new MorsePattern(x.getKey().toString(), x.getValue()));
			Collections.sort(legendEntries, new MorsePatternComparator());
		}
		// s entries are split into n columns of m = s / n each, and the last column takes the
		// remainder; for example 40 entries and 3 columns give m = 13, so columns hold entries
		// 0–12, 13–25 and 26–39. co is the scaled gap between columns, and lid is the id of the
		// previous column.
		int s = legendEntries.size(), n = wideLegend ? 3 : 2, m = s / n, co = getLayoutHelper().scalePixels(25), lid = 0;
		for(int i = 0;i < n;++i)
		{
			int u = i > 0 ? co : 0;
			TextView l = new TextView(getContext());
			l.setId(AndroidUtils.generateViewId());
			RelativeLayout.LayoutParams o = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The first column has no anchor and sits at the start; each later one is placed at
			// the end of the previous one with a start margin of co.
			if(lid != 0)
			{
				o.addRule(ViewCompat.END_OF, lid);
				ViewCompat.setMarginStartCompat(o, u);
			}
			l.setLayoutParams(o);
			if(ViewCompat.isRtl())
				ViewCompat.setTextDirectionLocale(l);
			l.setTextColor(0xFFAAAAAA);
			getLayoutHelper().setScaledTextSize(l, 18);
			lid = l.getId();
			legendLayout.addView(l);
			// e is the end index for this column: the full size for the last column, otherwise the
			// next column's start.
			int e = i == n - 1 ? s : (i + 1) * m, b = -1;
			StringBuilder sb = new StringBuilder();
			for(int t = i * m;t < e;++t)
			{
				MorsePattern pa = legendEntries.get(t);
				int v = pa.pattern.length;
				// b stays −1 until the first line is written, so a newline goes before every line
				// except the first.
				boolean h = b == -1;
				if(!h)
					sb.append("\n");
				sb.append(pa.key);
				for(int j = 0;j < v;++j)
				{
					sb.append(" ");
					// true elements print as an en dash and false ones as a bullet, each after a
					// space; a pattern {false, true} prints its key followed by " • –".
					if(pa.pattern[j])
						sb.append("\u2013");
					else
						sb.append("\u2022");
				}
				b = t;
			}
			l.setText(sb.toString());
		}
	}
	
	/**
	 * Changes the toggle only when it exists and is checked, so calling this when it is already
	 * off does nothing.
	 */
	final void uncheckTorchToggle()
	{
		if(torchToggle != null && torchToggle.isChecked())
			torchToggle.setChecked(false);
	}

	private void vibrateIfEnabled()
	{
		if(isVibrateEnabled(getViewPreferences()))
			VibratorHelper.vibrate(getContext());
	}
	
	private ScreenController getScreenController()
	{
		return (ScreenController) getPanelItem(4);
	}
	
	final void stopTorch(boolean vibrate) {
		// The torch is switched off only if it is on. The vibration cue fires only when vibrate is
		// true and vibration is enabled.
		Context context = getContext();
		getTorchMode();
		if(TorchMode.isOn(context)) {
			if(vibrate)
				vibrateIfEnabled();
			// getTorchMode is fetched again and shutDown is called only after isOn returned true.
			getTorchMode().shutDown(context);
		}
	}

	final TorchMode getTorchMode() 
	{
		return (TorchMode) getPanelItem(2);
	}

	/**
	 * The unit length comes from the speed bar: progress p in 0..1 gives ms = (1 − p) × 850 + 150,
	 * so 0 gives 1000 ms, 100 gives 150 ms and the default of 50 gives 575 ms. The encoder's
	 * timings alternate on and off, starting with on at index 0.
	 */
	final EntryList buildEntries(boolean flashEnabled) {
		float p = (speedBar.getProgress() / (float) speedBar.getMax());
		int ms = (int) ((1f - p) * 850f + 150f);
		
		ArrayList l = morseEncoder.toTimings(morseText, ms);
		EntryList t = new EntryList();
		
		int v = l.size();
		
		int color = getColor(getViewPreferences());
		
		for(int i = 0;i < v;++i)
		{
			int j = ((Integer) l.get(i)).intValue();
			
			if(i % 2 == 0) //on-time
			{
				// For the LED, the on steps have a second argument of 1 and the off steps 0. For
				// the screen they carry the chosen color or opaque black.
				if(flashEnabled)
					t.addEntry(j, 1, 0);
				else
					t.addEntry(j, 0, color);
			}
			else //off-time
			{
				if(flashEnabled)
					t.addEntry(j, 0, 0);
				else
					t.addEntry(j, 0, 0XFF000000);
			}
		}
		
		// When repeating, a closing off entry of 7 units is added between rounds; at 575 ms that
		// is 4025 ms.
		if (repeatCheckBox.isChecked()) {
			t.addEntry(ms * 7, 0, 0);
		}
		
		return t;
	}

	/**
	 * Either control can be missing (the toggle whenever the device has no torch), so each is
	 * null-checked.
	 */
	final void setPlayEnabled(boolean enabled) {
		if(torchToggle != null) torchToggle.setEnabled(enabled);
		if(screenButton != null) screenButton.setEnabled(enabled);
	}

	/**
	 * A width change can switch the legend between two and three columns, so the legend is rebuilt
	 * if it is visible.
	 */
	@Override
	public final void setWideScreen(boolean w)
	{
		super.setWideScreen(w);
		refreshLegend();
	}
	
	@Override
	protected final int checkAvailability() {
		return 2;
	}

	@Override
	public final boolean supportsSettings() {
		return true;
	}

	/**
	 * Removes listeners only after initialization. A non-null speedBar means the editor was built,
	 * so its other views exist too. detached then stops onPluginEvent from changing the toggle.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final void onDetach(RelativeLayout container) {
		if(isInitialized())
		{
			if(torchToggle != null)
				torchToggle.setOnCheckedChangeListener(null);
			if(speedBar != null)
			{
				screenButton.setOnClickListener(null);
				speedBar.setOnSeekBarChangeListener(null);
				repeatCheckBox.setOnCheckedChangeListener(null);
				editText.removeTextChangedListener(textWatcher);
				textWatcher = null;
			}
			if(flashView != null)
			{
				flashView.setOnTouchListener(null);
				flashView.setOnKeyListener(null);
			}
			detached = true;
		}
		super.onDetach(container);
	}
	
	/**
	 * Leaving settings clears inSettings first, so applyModeState can restart mode 2 playback and
	 * set the overlay.
	 */
	@Override
	protected final void onLayoutChanged() {
		inSettings = false;
		updateTimer();
		applyModeState();
	}
	
	@Override
	public final int getTitleResId() {
		return R.string.k3;
	}

	/**
	 * Only event type 2 with what 2 has an effect: the cue vibrates and the torch toggle is
	 * unchecked, as long as the toggle exists and the view is not detached.
	 */
	@Override
	public final void onPluginEvent(int type, int what, int arg, Object data) {
		switch (type) {
			case 2:
				switch (what) {
					case 2:
						if (hasTorchToggle && !detached && torchToggle != null) {
							vibrateIfEnabled();
							torchToggle.setChecked(false);
						}
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	@Override
	public final int getIconResId() {
		return R.drawable.mc_icon;
	}
	
	@Override
	protected final void onCreateSettings(SettingsView view) {
		inSettings = true;
		// Entering settings stops playback without the vibration cue and marks inSettings, so
		// applyModeState leaves the overlay alone until onLayoutChanged clears the flag.
		hideKeyboard(editText);
		stopTorch(false);
		Context context = getContext();
		SharedPreferences prefs = getViewPreferences();
		view.addTextItem(context.getString(R.string.set));
		
		// Mode choices reuse ColorChoice and store the mode number in its color field. The LED
		// mode is offered only when flash mode is 2, and the saved mode's position is found by
		// search, falling back to 0.
		ArrayAdapter<ColorChoice> ad = new ArrayAdapter<ColorChoice>(context, android.R.layout.simple_spinner_item);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ad.add(new ColorChoice(1, context.getString(R.string.set_or_a)));
		getTorchMode();
		if(TorchMode.getFlashMode(context) == 2)
			ad.add(new ColorChoice(2, context.getString(R.string.mc_ml)));
		ad.add(new ColorChoice(3, context.getString(R.string.mc_ms)));
		
		int savedMode = getSavedMode(prefs);
		int i = 0;
		for(int q = 0, r = ad.getCount();q < r;++q)
			if(savedMode == ad.getItem(q).color)
			{
				i = q;
				break;
			}
		
		int width = ScreenMetrics.dpToPixels(150);
		view.addSpinnerItem(context.getString(R.string.mc_m), null, ad, new ModeSpinnerListener(this, prefs, view), i, width);
		
		// The reference legend appears only in modes 2 and 3, so its switch starts disabled when
		// mode 1 is saved.
		settingsIndex = view.addSwitchItem(context.getString(R.string.mc_s), null, new MorseReferenceListener(this, prefs), false, isRefEnabled(prefs));
		
		if(savedMode == 1)
			view.setItemEnabled(settingsIndex, false);
		
		ColorChoiceAdapter ca = new ColorChoiceAdapter(context, android.R.layout.simple_spinner_item);
		ca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ca.add(new ColorChoice(COLORS[0], context.getString(R.string.wc_cw)));
		ca.add(new ColorChoice(COLORS[1], context.getString(R.string.wc_cb)));
		ca.add(new ColorChoice(COLORS[2], context.getString(R.string.wc_cg)));
		ca.add(new ColorChoice(COLORS[3], context.getString(R.string.wc_cr)));
		ca.add(new ColorChoice(COLORS[4], context.getString(R.string.wc_co)));
		ca.add(new ColorChoice(COLORS[5], context.getString(R.string.wc_cy)));
		ca.add(new ColorChoice(COLORS[6], context.getString(R.string.wc_cp)));
		ca.add(new ColorChoice(COLORS[7], context.getString(R.string.wc_cpi)));
		
		// A saved color that is not in the list selects position 0, white.
		int color = getColor(prefs);
		int j = 0;
		for(int q = 0, r = ca.getCount();q < r;++q)
			if(color == ((ColorChoice) ca.getItem(q)).color)
			{
				j = q;
				break;
			}
		
		view.addSpinnerItem(context.getString(R.string.wc_col), null, ca, new MorseColorSpinnerListener(this, prefs), j, width);
		
		view.addSwitchItem(context.getString(R.string.tte), context.getString(R.string.tte_d), new MorseTapToExitListener(this, prefs), true, isTapToExitEnabled(prefs));
		
		// The vibrate switch is offered only on devices with a vibrator.
		if(VibratorHelper.isVibratorAvailable(context))
			view.addSwitchItem(context.getString(R.string.set_vib), null, new MorseVibrateListener(this, prefs), true, isVibrateEnabled(prefs));

		// LED settings are added only when flash mode is 2, the same condition that offers the LED
		// mode.
		getTorchMode();
		if(TorchMode.getFlashMode(context) == 2)
			addLedSettings(view);
	}
	
	/**
	 * After the base class handles showing, the mode's torch and overlay state is reapplied.
	 */
	@Override
	public final void onShown(boolean sh) {
		super.onShown(sh);
		applyModeState();
	}
	
	/**
	 * When super.initLayout returns true, nothing is built here and true is returned. Otherwise
	 * any torch left on is switched off before the views for the saved mode are created.
	 */
	@Override
	public final boolean initLayout(RelativeLayout container) {
		if(super.initLayout(container))
			return true;
		Context context = getContext();
		TorchMode h = getTorchMode();
		if (TorchMode.isOn(context))
			h.shutDown(context);
		
		View touchShield = createTouchShield(context);
		if (touchShield != null)
			container.addView(touchShield);
		
		// The encoder and the legend layout must exist before setMode runs. setMode calls
		// setLegendShown, which touches legendLayout and may call buildLegend, which reads the
		// encoder's table.
		morseEncoder = new MorseEncoder();
		
		legendLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		legendLayout.setLayoutParams(lp);
		container.addView(legendLayout);
		
		setMode(getSavedMode(getViewPreferences()));
		updateTimer();
		refreshLegend();
		// A visible legend takes the middle of the screen, so the title is turned off.
		if(legendLayout.getVisibility() == View.VISIBLE)
			disableTitle();
		return false;
	}
	
	/**
	 * Saves speed, repeat and text only when the editor was built. A null morseText is written as
	 * null, which SharedPreferences treats as removing the key, so the next load falls back to
	 * "SOS".
	 */
	@Override
	public final void onDeactivate(boolean inTransition) {
		SharedPreferences.Editor e = getViewPreferences().edit();
		if(speedBar != null)
		{
			e.putInt("speed", speedBar.getProgress());
			e.putBoolean("repeat", repeatCheckBox.isChecked());
			e.putString("text", (String) morseText);
			PrefsHelper.applyEditor(e);
		}
		hideKeyboard(editText);
		// The torch toggle is unchecked only outside a transition. In mode 2, the torch is
		// switched off on every deactivation.
		if(!inTransition)
			uncheckTorchToggle();
		// Mode 2 uses the LED for manual flashes, so the torch is switched off on every
		// deactivation.
		if(mode == 2)
			stopTorch(false);
		super.onDeactivate(inTransition);
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		getScreenController();
		getTorchMode();
	}

	/**
	 * The screen button hides the keyboard and posts MorseResetTask, which runs after this click
	 * handler returns.
	 */
	@Override
	public void onClick(View v) {
		hideKeyboard(editText);
		post(new MorseResetTask(this));
	}
}
