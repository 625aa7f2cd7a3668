/*
 * Describes one row of a settings screen: fixed fields set at construction, plus a few mutable
 * ones filled in later. Each public constructor picks a type code and passes null, false or 0
 * through the private constructor for fields its type does not use. seekListener, progress and
 * textWatcher are null, 0 and null for every item, since no constructor accepts them.
 */
package com.evmeRen.misc.settings;

import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

final class SettingsItem {
	public final CompoundButton.OnCheckedChangeListener checkedListener;
	public final View.OnClickListener clickListener;
	
	// type: 1 group, 2/3 check item, 4 icon item, 5 subgroup, 6 combo
	private SettingsItem(int id, int type, String title, String controlText,
			String summary, CompoundButton.OnCheckedChangeListener checkedListener,
			View.OnClickListener clickListener, boolean checkedByDefault,
			Drawable icon, SpinnerAdapter adapter, AdapterView.OnItemSelectedListener itemSelectedListener,
			int initialValue, int controlWidth) {
		itemId = id;
		itemType = type;
		this.title = title;
		this.controlText = controlText;
		this.summary = summary;
		this.checkedListener = checkedListener;
		this.clickListener = clickListener;
		this.checkedByDefault = checkedByDefault;
		this.icon = icon;
		this.adapter = adapter;
		this.itemSelectedListener = itemSelectedListener;
		this.initialValue = initialValue;
		this.controlWidth = controlWidth;
		seekListener = null;
		progress = 0;
		textWatcher = null;
	}

	/**
	 * Group header, type 1, with only an id and a title.
	 */
	public SettingsItem(int id, String title) {
		this(id, 1, title, null, null, null, null, false,
				null, null, null, 0, 0);
	}

	public SettingsItem(int id, String title, String summary,
			CompoundButton.OnCheckedChangeListener checkedListener,
			boolean useCheckBox, boolean initiallyChecked) {
		// Type 3 makes a check box and 2 a switch. checkedByDefault comes separately, from
		// initiallyChecked.
		this(
				id,
				useCheckBox ? 3
						: 2, title, null,
				summary, checkedListener, null, initiallyChecked, null, null, null,
				0, 0);
	}

	/**
	 * Subgroup item, type 5: buttonText becomes controlText and the click listener is stored, with
	 * no icon or check state.
	 */
	public SettingsItem(int id, String title, String buttonText, String summary,
			View.OnClickListener clickListener) {
		this(id, 5, title, buttonText, summary, null,
				clickListener, false, null, null, null, 0, 0);
	}


	/**
	 * Only this combo constructor sets initialValue and controlWidth. Every other type stores 0
	 * for both.
	 */
	public SettingsItem(int id, String title, String summary,
			SpinnerAdapter adapter, AdapterView.OnItemSelectedListener itemSelectedListener, int initialValue, int controlWidth) {
		this(id, 6, title, null, summary, null, null,
				false, null, adapter, itemSelectedListener, initialValue, controlWidth);
	}

	/**
	 * Icon item, type 4: like the subgroup constructor, but with a drawable in place of control
	 * text.
	 */
	public SettingsItem(int id, String title, String summary, Drawable icon,
			View.OnClickListener clickListener) {
		this(id, 4, title, null, summary, null,
				clickListener, false, icon, null, null, 0, 0);
	}
	
	
	public final Drawable icon;
	public final boolean checkedByDefault;
	public final int itemId;
	public final int itemType;
	public final String controlText;
	public final String summary;
	public final String title;
	public final SpinnerAdapter adapter;
	public final AdapterView.OnItemSelectedListener itemSelectedListener;
	public final int initialValue;
	public final int controlWidth;
	
	
	public final SeekBar.OnSeekBarChangeListener seekListener;
	public final int progress;
	public final TextWatcher textWatcher;
	
	
	/**
	 * enabled starts true for every type, whatever was passed in. controlId starts at -1, which
	 * asks for no id.
	 */
	public boolean enabled = true;
	public int controlId = -1;
	/**
	 * Both start null. ForwardingTextView and SettingsNodeAccessibility read view and do nothing
	 * while it is still null.
	 */
	public TextView textView;
	public View view;
}
