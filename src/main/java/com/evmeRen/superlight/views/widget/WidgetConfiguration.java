/*
 * Builds and runs an overlay screen that configures one home-screen app widget. The screen holds a
 * preview icon, a settings panel of spinners and switches, and More and Save buttons. Every choice
 * is written into one shared WConfig, which the four listener classes reach through the
 * package-private config field and updatePreview. initLayout reads the widget id, presets a
 * cancelled result, builds the view tree and then lays it out. If the action entries are still
 * syncing, the action spinner starts empty and disabled, and onMessage fills it later. Save stores
 * and renders the widget and then finishes with RESULT_OK.
 */
package com.evmeRen.superlight.views.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.VibratorHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.misc.ColorChoice;
import com.evmeRen.superlight.misc.ColorChoiceAdapter;
import com.evmeRen.superlight.misc.KeyValue;
import com.evmeRen.superlight.misc.RoundedRectDrawable;
import com.evmeRen.superlight.misc.WConfig;
import com.evmeRen.superlight.receivers.WidgetProvider;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.views.BaseOverlayView;
import com.evmeRen.superlight.views.LEDLight;

import java.util.ArrayList;

@SuppressLint("CommitPrefEdits")
public class WidgetConfiguration extends BaseOverlayView implements CompoundButton.OnCheckedChangeListener, MessageCallback
{
	private RelativeLayout rootLayout;
	private ImageView previewImage;
	private RelativeLayout previewLayout;
	private ScrollView scrollView;
	private com.evmeRen.misc.settings.SettingsView settingsPanel;
	/**
	 * The row ids stay -1 until their row is added, and setLightRowsEnabled skips any id below 0.
	 * So rows that were never built, for example when not in light mode, are simply ignored.
	 */
	private int notificationRowId = -1;
	private int brightnessRowId = -1;
	private int actionRowId = -1;
	private int screenOnRowId = -1;
	private Button saveButton;
	private Button moreButton;
	private LinearLayout buttonBar;
	/**
	 * Flipped on each tap of the preview and passed to createIcon, so the preview can show both of
	 * its states. It is never saved.
	 */
	private boolean previewToggled;
	/**
	 * Stays -1 unless the torch light mode is 2, in which case it becomes the maximum torch level.
	 * It seeds a new WConfig's brightness and decides how many entries the brightness spinner has.
	 */
	private int brightnessValue = -1;
	/**
	 * Only created when the action entries were still syncing at init. onDetach removes its
	 * pending messages.
	 */
	private WeakHandler retryHandler;
	/**
	 * Package-private so that the select listeners can write the user's choices straight into it.
	 */
	WConfig config;

	public WidgetConfiguration(OverlayHostLayout host)
	{
		super(host);
	}
	
	/**
	 * Picks the action spinner position that matches the saved config. If the function is 0 or
	 * below, the result is 0. Function 2 looks for the "light" key, and any other positive
	 * function looks for refName. The match's index is returned, or 0 if nothing matches; for
	 * example, function 1 with refName at position 3 returns 3. On a match it also toggles the
	 * light rows, which has no effect while those rows are not yet added.
	 */
	private int findSelectedIndex(ArrayAdapter<KeyValue> adapter)
	{
		int function = config.getFunction();
		String refName = config.getRefName();
		
		if (function > 0)
		{
			int index = 0;
			final int count = adapter.getCount();
			
			for (int i = 0; i < count; i++)
			{
				final KeyValue entry = adapter.getItem(i);					
				boolean found = false;
					
				switch (function)
				{
					case 2:
					{
						if (entry.key.equals("light"))
						{
							found = true;
							index = i;
							setLightRowsEnabled(true);
						}
						
						break;
					}
						
					default:
					{
						if (refName != null && entry.key.equals(refName))
						{
							found = true;
							index = i;
							setLightRowsEnabled(false);
						}
						
						break;
					}
				}
				
				if (found)
				{
					return index;
				}
			}
			
			return index;
		}
		
		return 0;
	}
	
	/**
	 * Sets the activity result, with the widget id as an extra, without finishing. The caller
	 * decides whether to call finish().
	 */
	private Activity finishWithResult(int resultCode, int appWidgetId)
	{
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Activity activity = host.getActivity();
		activity.setResult(resultCode, resultValue);
		return activity;
	}
	
	/**
	 * A maxBrightness of 2 yields two levels, 1 and 2. Any other value yields three levels, 1 to
	 * 3. The saved brightness preselects its entry, and if it has no match the first entry is
	 * used; for example, a saved 3 with a maximum of 2 selects index 0.
	 */
	private void setupBrightnessSpinner (SettingsView parent, int maxBrightness)
	{
		Context context = getContext();
		ArrayAdapter<ColorChoice> brightness = new ArrayAdapter<ColorChoice>(
			context, 
			android.R.layout.simple_spinner_item);
		
		brightness.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brightness.add(new ColorChoice(1, context.getString(R.string.brc_l)));
		
		if (maxBrightness == 2)
		{
			brightness.add(new ColorChoice(2, context.getString(R.string.brc_h)));
		}
		else
		{
			brightness.add(new ColorChoice(2, context.getString(R.string.brc_n)));
			brightness.add(new ColorChoice(3, context.getString(R.string.brc_h)));
		}
		
		int index = 0;
		int count = brightness.getCount();
		int brightnessState = config.getBrightness();
		
		for (int i = 0; i < count; i++)
		{
			ColorChoice entry = brightness.getItem(i);
			
			if (brightnessState == entry.color)
			{
				index = i;
				break;
			}
		}
		
		// The row id is kept so that setLightRowsEnabled can grey this row out when a non-light
		// action is chosen.
		brightnessRowId = parent.addSpinnerItem(
			context.getString(R.string.wc_br), 
			null, 
			brightness, 
			new BrightnessSelectListener(this), 
			index, 
			ScreenMetrics.dpToPixels(150));
	}
	
	/**
	 * Renders the preview icon from the given type and color and the current toggle state, then
	 * saves both values into config. It is the single path by which the type and color spinners
	 * update the config. previewImage must already exist, so this is only valid after initLayout
	 * has created it.
	 */
	final void updatePreview(int type, int color)
	{
		Context context = getContext();
		getLayoutHelper();
		previewImage.setImageBitmap(
			WidgetProvider.createIcon(context, color, previewToggled, false, type));
		
		config.setColor(color);
		config.setType(type);
	}
	
	/**
	 * Adds the widget type spinner with the values 1 and 2. The saved type preselects its entry,
	 * falling back to the first one.
	 */
	private void populateSettings (SettingsView parent)
	{
		Context context = getContext();
		ArrayAdapter<ColorChoice> type = new ArrayAdapter<ColorChoice>(
			context, 
			android.R.layout.simple_spinner_item);
		
		type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		type.add(new ColorChoice(1, context.getString(R.string.wc_type_b)));
		type.add(new ColorChoice(2, context.getString(R.string.wc_type_l)));
		
		int wtype = config.getType();
		int index = 0;
		final int count = type.getCount();
		
		for (int i = 0; i < count; i++)
		{
			ColorChoice entry = type.getItem(i);
			
			if (wtype == entry.color)
			{
				index = i;
				break;
			}
		}
		
		parent.addSpinnerItem(
			context.getString(R.string.wc_type), null, type, new TypeSelectListener(this), index, ScreenMetrics.dpToPixels(150));
	}
	
	/**
	 * The color values are compared as plain ints against the saved color. If the saved color is
	 * not in the list, index 0 stays selected.
	 */
	private void setupColorSpinner (SettingsView parent)
	{
		Context context = getContext();
		ColorChoiceAdapter color = new ColorChoiceAdapter(
			context, 
			android.R.layout.simple_spinner_item);
		
		color.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		color.add(new ColorChoice(0, context.getString(R.string.wc_cn)));
		color.add(new ColorChoice(-1118482, context.getString(R.string.wc_cw)));
		color.add(new ColorChoice(-12303292, context.getString(R.string.wc_cbl)));
		color.add(new ColorChoice(-16721665, context.getString(R.string.wc_cb)));
		color.add(new ColorChoice(-16718848, context.getString(R.string.wc_cg)));
		color.add(new ColorChoice(-65536, context.getString(R.string.wc_cr)));
		color.add(new ColorChoice(-24064, context.getString(R.string.wc_co)));
		color.add(new ColorChoice(-196864, context.getString(R.string.wc_cy)));
		color.add(new ColorChoice(-65284, context.getString(R.string.wc_cp)));
		color.add(new ColorChoice(-16181, context.getString(R.string.wc_cpi)));
		
		int wcolor = config.getColor();
		int index = 0;
		int count = color.getCount();
		
		for (int i = 0; i < count; i++)
		{
			ColorChoice entry = (ColorChoice)color.getItem(i);
			
			if (wcolor == entry.color)
			{
				index = i;
				break;
			}
		}
		
		parent.addSpinnerItem(
			context.getString(R.string.wc_col), null, color, new ColorSelectListener(this), index, ScreenMetrics.dpToPixels(150));
	}
	
	/**
	 * Builds the action choices. The "light" entry comes first only in light mode. After it, each
	 * DataEntry from the view factory is added when its availability is 2 and it is not
	 * restricted, keyed by ref name and labelled with its display name.
	 */
	private ArrayAdapter<KeyValue> buildActionAdapter (boolean lightMode)
	{
		OverlayHostLayout host = this.host;
		final Context context = getContext();
		final ArrayAdapter<KeyValue> spinner = new ArrayAdapter<KeyValue>(
			context, 
			android.R.layout.simple_spinner_item);
		
		spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
		if (lightMode)
		{
			spinner.add(new KeyValue("light", context.getString(R.string.wc_fl)));
		}
			
		final ArrayList<DataEntry> entries = host.getViewFactory().getEntries();
		DataEntry entry;
			
		for (int i = 0, count = entries.size(); i < count; i++)
		{
			entry = entries.get(i);
			
			if (entry.getAvailability() == 2 &&
				!entry.isRestricted(context))
			{
				spinner.add(new KeyValue(entry.getRefName(), entry.getDisplayName(context)));
			}
		}
		
		return spinner;
	}
	
	/**
	 * A missing extra yields 0, which is the value of AppWidgetManager.INVALID_APPWIDGET_ID, so
	 * initLayout then cancels and finishes.
	 */
	private int getAppWidgetId()
	{
		return host.getActivity().getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
	}
	
	/**
	 * Sizes the frame, the preview and the scroll area for the current screen. Large modes use a
	 * centred frame 372dp wide; otherwise the frame matches the parent with 10-pixel side margins.
	 * The top margin always copies the bottom one.
	 */
	private void layoutFrame()
	{
		final DrawableHelper dh = getLayoutHelper();
		final boolean largeMode = isWideScreen() || isSpecialDevice() || ScreenMetrics.isTablet();
		final RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams (
			largeMode ? ScreenMetrics.dpToPixels(372) : -1, -1);
		
		if (largeMode)
		{
			viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else
		{
			viewParams.leftMargin = viewParams.rightMargin = dh.scalePixels(10);
		}
		
		if (ScreenMetrics.getScreenLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			viewParams.bottomMargin = dh.scalePixels(65);
		}
		else if (isSmallScreen(true))
		{
			// A small screen uses the tighter 10-pixel margin and calls markPending. Other screens
			// below the LARGE size use 65 and turn the timer off.
			viewParams.bottomMargin = dh.scalePixels(10);
			markPending();
		}
		else
		{
			viewParams.bottomMargin = dh.scalePixels(65);
			setTimerEnabled(false);
		}
		
		viewParams.topMargin = viewParams.bottomMargin;
		rootLayout.setLayoutParams(viewParams);
		
		final RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams (
			-2, -2);
		
		// On a wide screen the preview sits at the top-start corner. Otherwise it is centred
		// horizontally near the top.
		if (isWideScreen())
		{
			previewParams.topMargin = dh.scalePixels(10);
			ViewCompat.setMarginStartCompat(previewParams, previewParams.topMargin);
		}
		else
		{
			previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			previewParams.topMargin = dh.scalePixels(5);
		}
		
		previewLayout.setLayoutParams(previewParams);
		
		final int marginWidth = dh.scalePixels(10);
		final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams (
			-1, -1);
		
		if (isWideScreen())
		{
			// Settings sit beside the preview
			contentParams.addRule(ViewCompat.END_OF, R.id.wrx_p);
			ViewCompat.setMarginStartCompat(contentParams, marginWidth);
		}
		else
		{
			contentParams.addRule(RelativeLayout.BELOW, R.id.wrx_p);
			contentParams.topMargin = marginWidth;
		}
		
		// Anchoring above the button bar by id keeps the settings from scrolling under the
		// buttons. This needs buttonBar to carry R.id.wrx_b, and previewLayout to carry
		// R.id.wrx_p, before the layout pass runs.
		contentParams.addRule(RelativeLayout.ABOVE, R.id.wrx_b);
		scrollView.setLayoutParams(contentParams);
	}
	
	/**
	 * Enables or disables the notification, screen-on and brightness rows together. These rows
	 * only matter for the light action.
	 */
	final void setLightRowsEnabled (boolean enabled)
	{
		if (this.notificationRowId >= 0)
		{
			this.settingsPanel.setItemEnabled(this.notificationRowId, enabled);
		}
		
		if (this.screenOnRowId >= 0)
		{
			this.settingsPanel.setItemEnabled(this.screenOnRowId, enabled);
		}
		
		if (this.brightnessRowId >= 0)
		{
			this.settingsPanel.setItemEnabled(this.brightnessRowId, enabled);
		}
	}
	
	@Override
	public final void onMessage (Message message, int token)
	{
		// While syncing, a new message is posted each time, carrying arg1 forward, so the
		// light-mode flag survives every retry.
		if (this.host.getViewFactory().isSyncing())
		{
			// Entries are still loading, try again shortly
			Message retry = Message.obtain();
			retry.what = 0;
			retry.arg1 = message.arg1;
			retryHandler.sendMessageDelayed(retry, 100);
		}
		else
		{
			boolean isLightMode = message.arg1 == 1;
			// The action row was added at init with a null adapter. Here it gets its real entries,
			// the saved selection and is enabled again.
			Spinner spinner = (Spinner)this.settingsPanel.getItemView(this.actionRowId);
			ArrayAdapter<KeyValue> adapter = buildActionAdapter(isLightMode);
			
			// Measure passes are reset before the new adapter arrives, so the panel re-measures
			// the row now that it has content.
			this.settingsPanel.resetMeasurePasses();
			spinner.setAdapter(adapter);
			spinner.setSelection(findSelectedIndex(adapter));
			spinner.setEnabled(true);
		}
	}
	
	@Override
	public final void onShown (boolean hiding)
	{
		super.onShown(hiding);
		
		// settingsPanel is null until initLayout has built it.
		if (this.settingsPanel != null)
		{
			this.settingsPanel.updateFocusMode();
		}
	}
	
	@Override
	public final boolean initLayout (RelativeLayout layout)
	{
		// When the base returns true, nothing is built here and true is passed on.
		if (super.initLayout(layout))
		{
			return true;
		}
		
		final Activity activity;
		final int appWidgetId = getAppWidgetId();
		
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			// With no valid widget id there is nothing to configure, so the activity is finished
			// right away.
			activity = finishWithResult (Activity.RESULT_CANCELED, appWidgetId);
			activity.finish();
			return false;
		}
		
		// The cancelled result is set up front, so leaving without Save cancels the widget
		// placement. Save later replaces it with RESULT_OK.
		activity = finishWithResult(Activity.RESULT_CANCELED, appWidgetId);
		DrawableHelper.setViewBackground(layout, createBackground());
		
		final Context context = getContext();
		final DrawableHelper dh = getLayoutHelper();
		boolean isLightMode = false;
		boolean allowBrightness = false;
		
		if (!LEDLight.isDisabledByRestrictions(context))
		{
			getPanelItem(2);
			
			// Light mode adds the "light" action and the notification and screen-on switches. A
			// power mode of 2 also enables the brightness spinner.
			if (TorchMode.getLightMode(context) == 2)
			{
				isLightMode = true;
				allowBrightness = TorchMode.getPowerMode(context) == 2;
				brightnessValue = TorchMode.getMaxLevel(context);
			}
		}
		
		Object obj = this.getCustomTag();
		
		// A WConfig passed in as the custom tag is reused, so any edits carried with it are kept.
		// Otherwise a new config is seeded from the current settings, with brightnessValue used
		// for both brightness arguments.
		if (obj != null && obj instanceof WConfig)
		{
			this.config = (WConfig)obj;
		}
		else
		{
			this.config = new WConfig (
				isLedNotEnabled(context),
				keepScreenOn(context),
				brightnessValue,
				brightnessValue);
			
			this.config.markInitialized();
		}
		
		rootLayout = new RelativeLayout(context);
		DrawableHelper.setViewBackground (this.rootLayout, 
			RoundedRectDrawable.createFrameDrawable(context, dh));
		
		final int layoutPadding = dh.scalePixels(5);
		this.rootLayout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding * 2);
		layout.addView(this.rootLayout);
		
		previewLayout = new RelativeLayout(context);
		previewLayout.setId(R.id.wrx_p);
		previewLayout.setOnClickListener(this);
		previewLayout.setFocusable(true);
		previewLayout.setBackgroundResource(R.drawable.widget_bg);
		AccessibilityCompat.setImportantForAccessibility(previewLayout, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		rootLayout.addView(previewLayout);
		
		previewImage = new ImageView(context);
		AccessibilityCompat.setImportantForAccessibility(previewImage, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		previewLayout.addView(previewImage);
		
		scrollView = new ScrollView(context);
		scrollView.setId(R.id.wrx_xx);
		scrollView.setVerticalFadingEdgeEnabled(true);
		rootLayout.addView(scrollView);
		
		settingsPanel = new com.evmeRen.misc.settings.SettingsView(context, dh);
		settingsPanel.setId(R.id.x_settingsView);
		scrollView.addView(settingsPanel);
		// Rows appear in the order they are added: type, color, action, then brightness and the
		// switches, which depend on the mode.
		populateSettings(this.settingsPanel);
		
		setupColorSpinner(this.settingsPanel);
		
		ArrayAdapter<KeyValue> keyValues = null;
		int selectedIndex = 0;
		// If entries are still syncing, the action row is added with no adapter and index 0, then
		// disabled until onMessage fills it.
		final boolean delay = host.getViewFactory().isSyncing();
		
		if (!delay)
		{
			keyValues = buildActionAdapter (isLightMode);
			selectedIndex = findSelectedIndex(keyValues);
		}
		
		final SettingsView parent = this.settingsPanel;
		
		this.actionRowId = parent.addSpinnerItem (
			context.getString(R.string.wc_act),
			null, 
			keyValues, 
			new ActionSelectListener(this), 
			selectedIndex, 
			ScreenMetrics.dpToPixels(150));
		
		if (delay)
		{
			parent.setItemEnabled(actionRowId, false);
		}
		
		if (allowBrightness)
		{
			setupBrightnessSpinner(this.settingsPanel, brightnessValue);
		}
		
		if (isLightMode)
		{
			// The view ids set below are the keys that onCheckedChanged uses to route each switch
			// to its config field.
			this.notificationRowId = this.settingsPanel.addSwitchItem(
				context.getString(R.string.set_sn), null, this, true, this.config.isNotification());
			
			this.settingsPanel.setItemId(this.notificationRowId, R.id.wck_n);
			
			this.screenOnRowId = this.settingsPanel.addSwitchItem(
				context.getString(R.string.set_ks), null, this, true, this.config.isScreenOn());
		
			this.settingsPanel.setItemId(this.screenOnRowId, R.id.wck_s);
		}
		
		if (VibratorHelper.isVibratorAvailable(context))
		{
			int switchRowId =this.settingsPanel.addSwitchItem(
				context.getString(R.string.set_vib), null, this, true, this.config.isVibration());
			
			this.settingsPanel.setItemId(switchRowId, R.id.wck_v);
		}
		
		this.buttonBar = new LinearLayout(context);
		// This id is the anchor for the scroll area's ABOVE rule in layoutFrame.
		this.buttonBar.setId(R.id.wrx_b);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(-1, -2);
		parentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
		int parentPadding = dh.scalePixels(5);		
		parentParams.topMargin = parentPadding;
		parentParams.leftMargin = parentPadding;
		parentParams.rightMargin = parentPadding;
		
		this.buttonBar.setLayoutParams(parentParams);
		this.buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(this.buttonBar);
		
		int btnWidth = dh.scalePixels(110);
		LinearLayout.LayoutParams btnParams;
		
		this.moreButton = new Button(context);
		btnParams = new LinearLayout.LayoutParams(-2, -2);
		btnParams.weight = 1;
		this.moreButton.setLayoutParams(btnParams);
		this.moreButton.setText(R.string.wc_more);
		this.moreButton.setOnClickListener(this);
		this.moreButton.setId(R.id.wrx_i);
		this.moreButton.setMinWidth(btnWidth);
		this.buttonBar.addView(this.moreButton);
		
		this.saveButton = new Button(context);
		btnParams = new LinearLayout.LayoutParams(-2, -2);
		btnParams.weight = 1;
		this.saveButton.setLayoutParams(btnParams);
		this.saveButton.setText(R.string.wc_save);
		this.saveButton.setOnClickListener(this);
		this.saveButton.setId(R.id.wrx_s);
		this.saveButton.setMinWidth(btnWidth);
		this.buttonBar.addView(this.saveButton);
		
		// The rows are built only after every item has been added. The preview and layoutFrame
		// then run once all views exist, because layoutFrame sets params on rootLayout,
		// previewLayout and scrollView.
		this.settingsPanel.buildRows();
		updatePreview(this.config.getType(), this.config.getColor());
		layoutFrame();
		
		if (delay)
		{
			// Fill the action spinner once the entries have loaded
			this.retryHandler = new WeakHandler(this);
			Message message = Message.obtain();
			message.what = 0;
			// arg1 carries the light-mode flag, because isLightMode is a local that onMessage
			// cannot see.
			message.arg1 = isLightMode ? 1 : 0;
			this.retryHandler.sendMessageDelayed(message, 100);
		}
		
		// Returns false once this class has built the layout, in the same way as the cancelled
		// path above.
		return false;
	}
	
	@Override
	public final void onDetach (RelativeLayout layout)
	{
		// The fields are only set once init has run, which is why each one is checked for null
		// before it is released.
		if (isInitialized())
		{
			if (this.retryHandler != null)
			{
				// Removing the what=0 retry stops onMessage from touching the panel after it has
				// been released.
				this.retryHandler.removeMessages (0);
			}
			
			if (this.previewLayout != null)
			{
				this.previewLayout.setOnClickListener(null);
			}
			
			if (this.saveButton != null)
			{
				this.saveButton.setOnClickListener(null);
			}
			
			if (this.moreButton != null)
			{
				this.moreButton.setOnClickListener(null);
			}
			
			if (this.settingsPanel != null)
			{
				this.settingsPanel.release();
			}
		}
		
		super.onDetach(layout);
	}
	
	@Override
	public final void setWideScreen (boolean isWideScreen)
	{
		super.setWideScreen(isWideScreen);
		// The layout rules depend on isWideScreen, so the frame is laid out again and the panel is
		// made to re-measure.
		layoutFrame();
		this.settingsPanel.resetMeasurePasses();
	}

	@Override
	protected final int checkAvailability()
	{
		return 2;
	}
	
	@Override
	public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
	{
		// The ids were attached with setItemId in initLayout. The vibration switch exists only
		// when a vibrator is available.
		switch(buttonView.getId())
		{
			case R.id.wck_n:
			{
				this.config.setNotification(isChecked);
				break;
			}
				
			case R.id.wck_v:
			{
				this.config.setVibration(isChecked);
				break;
			}
				
			case R.id.wck_s:
			{
				this.config.setScreenOn(isChecked);
				break;
			}
		}
	}

	@Override
	public void onClick (View view)
	{
		switch(view.getId())
		{
			case R.id.wrx_p:
			{
				// Tapping the preview flips only its display state. The vibration feedback follows
				// the current config setting.
				this.previewToggled = !this.previewToggled;	
				updatePreview(this.config.getType(), this.config.getColor());
				
				if (this.config.isVibration())
				{
					VibratorHelper.vibrate(this.getContext());
				}
				
				break;
			}
				
			case R.id.wrx_s:
			{
				Context context = getContext();
				int appWidgetId = getAppWidgetId();
				// The config is saved before rendering, and the activity is finished only after
				// the widget has been drawn, with RESULT_OK in place of the preset cancel.
				WidgetProvider.saveConfig(context, appWidgetId, config);
				
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				getLayoutHelper();
				WidgetProvider.renderWidget(
					context, mgr, config, appWidgetId, false);
				
				Activity activity = finishWithResult (Activity.RESULT_OK, appWidgetId);
				activity.finish();
				
				break;
			}
				
			case R.id.wrx_i:
			{
				OverlayHostLayout entryHost = this.host;
				BaseOverlayView index = entryHost.createViewOfClass (MoreWidgets.class);
				// The current config travels with the transition to the MoreWidgets view.
				entryHost.transitionTo(index, 0, 1, null, this.config);
				break;
			}
		}
	}
}
