package com.evmeRen.superlight.views.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.misc.ColorChoice;
import com.evmeRen.superlight.misc.ColorChoiceAdapter;

/**
 * Color panel.
 */
public final class ColorSettingsPanel {
	
	/**
	 * Items go to the view passed to buildSettings when there is one, otherwise to the view given
	 * to bind. One of the two must be non-null.
	 */
	private int addSwitch(String title, String desc, OnCheckedChangeListener l, boolean enabled, boolean value) {
		return settings != null ? settings.addSwitchItem(title, desc, l, enabled, value) : fallbackSettings.addSwitchItem(title, desc, l, enabled, value); 
	}
	
	/**
	 * This calls setItemEnabled, so it changes whether the item is enabled, not its checked value.
	 */
	final void setItemEnabled(int id, boolean value) {
		if (settings != null) {
			settings.setItemEnabled(id, value);
		} else {
			fallbackSettings.setItemEnabled(id, value);
		}
	}
	
	/** The fallback settings. */
	private SettingsView fallbackSettings;
	
	/** The settings. */
	private SettingsView settings;
	
	/** The objects item id. */
	int objectsItemId;
	
	/** The flatten item id. */
	int flattenItemId;
	
	/**
	 * Instantiates a new color panel.
	 */
	public ColorSettingsPanel() {		
	}
	
	/**
	 * Builds the settings.
	 *
	 * @param context the context
	 * @param targetContext the target context
	 * @param callback the slider callback
	 * @param root the root
	 * @param cc the controller
	 */
	public final void buildSettings(Context context, Context targetContext, SliderCallback callback, SettingsView root, final ColorController cc) {
		OnCheckedChangeListener listener;
		// root is null when called from bind, and then every item goes to fallbackSettings.
		settings = root;
		
		final boolean decoEnabled = cc.isDecorations();
		
		listener = new DecorationToggleListener(this, cc, callback);
		addSwitch(targetContext.getString(R.string.cl_de), null, listener, true, decoEnabled);
		
		listener = new ObjectsToggleListener(this, cc);
		objectsItemId = addSwitch(targetContext.getString(R.string.cl_o), null, listener, true, cc.isObjects());
		
		listener = new FlattenToggleListener(this, cc);
		// The switch shows the inverse of the flatten preference. FlattenToggleListener inverts it
		// back when storing.
		flattenItemId = addSwitch(targetContext.getString(R.string.cl_cog), targetContext.getString(R.string.cl_cgd), listener, true, !cc.isFlatten());

		// The objects and flatten items depend on decorations, so they start disabled while
		// decorations are off.
		if (!decoEnabled) {
			setItemEnabled(objectsItemId, false);
			setItemEnabled(flattenItemId, false);
		}
		
		listener = new MoodToggleListener(this, cc, callback);
		// The mood item is added with enabled set to false.
		addSwitch(targetContext.getString(R.string.cl_mo), targetContext.getString(R.string.cl_md), listener, false, cc.isMood());
		
		final String title = targetContext.getString(R.string.wc_col);
		final String desc = targetContext.getString(R.string.cl_cn);
		
		final ColorDialogClickListener clickListener = new ColorDialogClickListener(this, context, targetContext, cc);
		
		if (settings != null) {
			settings.addButtonItem(title, desc, null, clickListener);
		} else {
			fallbackSettings.addButtonItem(title, desc, null, clickListener);
		}
	}
	
	/**
	 * Show color dialog.
	 *
	 * @param context the context
	 * @param targetcontext the targetcontext
	 * @param cc the controller
	 */
	public final void showColorDialog(Context context, Context targetcontext, ColorController cc) {
		int layout;
		ListView list;
		Point point;
		final ColorChoiceAdapter adapter;
		
		// The row layout is chosen by API level: 11 and up use the list item layout, older
		// versions the dialog layout.
		if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			layout = android.R.layout.simple_list_item_multiple_choice;
		} else {
			layout = android.R.layout.select_dialog_multichoice;
		}
		
		adapter = new ColorChoiceAdapter(targetcontext, layout);
		final Point[] colors = ColorController.getColors();
		
		for (int i = 0; i < colors.length; i++) {
			point = colors[i];
			// Each palette Point carries the color in x and a string resource id in y.
			adapter.add(new ColorChoice(point.x, targetcontext.getString(point.y)));
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(targetcontext.getString(R.string.wc_col));
		// No click listener is given to the builder. Item clicks are handled by the listener set
		// on the list after show.
		builder.setAdapter(adapter, null);
		builder.setPositiveButton(android.R.string.ok, new DialogOkListener(this));

		final AlertDialog dialog = builder.create();
		list = dialog.getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		dialog.show();
		
		// The checks are set after show(). Rows whose color is already selected start checked.
		for (int i = 0, l = adapter.getCount(); i < l; i++) {
			if (cc.containsColor(((ColorChoice)adapter.getItem(i)).color)) {
				list.setItemChecked(i, true);
			}
		}
		
		// ColorItemClickListener keeps the row checks and the controller's selection in step.
		dialog.getListView().setOnItemClickListener(new ColorItemClickListener(this, adapter, cc, list));		
	}
	
	/**
	 * Binds a controller to the settings panel.
	 *
	 * @param targetContext the target context
	 * @param settings the settings
	 * @param controller the controller
	 */
	public final void bind(Context targetContext, SettingsView settings, ColorController controller) {
		this.fallbackSettings = settings;
		// The same context serves for the dialog and for string lookups. callback is null, so slider
		// callbacks are skipped.
		buildSettings(targetContext, targetContext, null, null, controller);
	}
}
